/* placeholder: widget.container.js (the container widget) is not part of this repository */
