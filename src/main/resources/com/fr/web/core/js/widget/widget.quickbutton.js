/* placeholder: widget.quickbutton.js (the quick button widget) is not part of this repository */
