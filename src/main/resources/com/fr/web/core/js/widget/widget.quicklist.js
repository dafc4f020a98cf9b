/* placeholder: widget.quicklist.js (the quick list widget) is not part of this repository */
