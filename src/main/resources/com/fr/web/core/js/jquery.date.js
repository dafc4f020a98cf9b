/* placeholder: jquery.date.js (the client's date functions) is not part of this repository */
