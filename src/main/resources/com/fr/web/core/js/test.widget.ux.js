/* placeholder: test.widget.ux.js (web unit tests of the widgets) is not part of this repository */
