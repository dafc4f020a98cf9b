/* placeholder: jquery.hotkeys.js (jQuery hotkeys plugin) is not part of this repository */
