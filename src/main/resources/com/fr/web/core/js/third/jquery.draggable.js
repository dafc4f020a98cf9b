/* placeholder: jquery.draggable.js (jQuery draggable plugin) is not part of this repository */
