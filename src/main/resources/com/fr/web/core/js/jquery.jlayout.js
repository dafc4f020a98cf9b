/* placeholder: jquery.jlayout.js (the jQuery binding of jLayout) is not part of this repository */
