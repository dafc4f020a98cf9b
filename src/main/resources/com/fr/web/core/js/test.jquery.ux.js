/* placeholder: test.jquery.ux.js (web unit tests of the ux functions) is not part of this repository */
