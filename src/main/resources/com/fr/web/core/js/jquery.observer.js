/* placeholder: jquery.observer.js (the client's observer) is not part of this repository */
