/* placeholder: jquery.droppable.js (jQuery droppable plugin) is not part of this repository */
