/* placeholder: test.jquery.base.js (web unit tests of jquery.base.js) is not part of this repository */
