/* placeholder: widget.quickgrid.js (the quick grid widget) is not part of this repository */
