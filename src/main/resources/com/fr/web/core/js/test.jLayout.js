/* placeholder: test.jLayout.js (web unit tests of jLayout) is not part of this repository */
