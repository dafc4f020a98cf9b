/* placeholder: jquery.sizes.js (jQuery sizes plugin) is not part of this repository */
