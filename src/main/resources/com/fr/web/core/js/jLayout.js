/* placeholder: jLayout.js (the client's layout algorithms) is not part of this repository */
