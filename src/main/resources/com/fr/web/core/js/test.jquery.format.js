/* placeholder: test.jquery.format.js (web unit tests of jquery.format.js) is not part of this repository */
