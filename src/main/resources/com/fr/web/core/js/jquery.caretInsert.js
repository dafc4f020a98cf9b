/* placeholder: jquery.caretInsert.js (caret insertion in text fields) is not part of this repository */
