/* placeholder: underscore.js (underscore (the JS utility library the client expects)) is not part of this repository */
