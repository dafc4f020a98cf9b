/* placeholder: load.js (the client's loader) is not part of this repository */
