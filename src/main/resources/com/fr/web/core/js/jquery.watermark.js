/* placeholder: jquery.watermark.js (watermarks in text fields) is not part of this repository */
