/* placeholder: jquery.tools.js (the client's tools) is not part of this repository */
