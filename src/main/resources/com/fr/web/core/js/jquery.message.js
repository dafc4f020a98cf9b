/* placeholder: jquery.message.js (the client's message dialogs) is not part of this repository */
