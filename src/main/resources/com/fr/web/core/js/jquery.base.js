/* placeholder: jquery.base.js (the client's base functions) is not part of this repository */
