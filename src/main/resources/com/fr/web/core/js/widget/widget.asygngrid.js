/* placeholder: widget.asygngrid.js (the asynchronous grid widget) is not part of this repository */
