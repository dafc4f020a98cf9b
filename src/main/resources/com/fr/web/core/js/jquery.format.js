/* placeholder: jquery.format.js (the client's value formatting) is not part of this repository */
