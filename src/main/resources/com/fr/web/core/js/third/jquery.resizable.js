/* placeholder: jquery.resizable.js (jQuery resizable plugin) is not part of this repository */
