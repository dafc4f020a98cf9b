/* placeholder: core.bridge.js (the bridge between client modules) is not part of this repository */
