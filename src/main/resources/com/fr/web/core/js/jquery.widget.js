/* placeholder: jquery.widget.js (the client's widget base) is not part of this repository */
