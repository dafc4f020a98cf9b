/* placeholder: jquery-migrate.js (jQuery Migrate) is not part of this repository */
