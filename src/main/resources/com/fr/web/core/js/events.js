/* placeholder: events.js (the client's event names) is not part of this repository */
