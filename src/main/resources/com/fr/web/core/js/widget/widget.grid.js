/* placeholder: widget.grid.js (the grid widget) is not part of this repository */
