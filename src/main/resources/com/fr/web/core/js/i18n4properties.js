if (window.FR == null) {window.FR = {};}
FR.i18n = ${i18n_props};
