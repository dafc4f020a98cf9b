/* placeholder: jquery.sortable.js (jQuery sortable plugin) is not part of this repository */
