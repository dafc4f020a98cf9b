/* placeholder: jquery.js (jQuery (the DOM library the client expects)) is not part of this repository */
