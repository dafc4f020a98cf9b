/* placeholder: widget.layout.js (the layout widgets) is not part of this repository */
