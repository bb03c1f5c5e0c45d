// Stand-in for iText's DocumentException (a PDF library, AGPL): wraps OpenPDF's exception.
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException(Exception cause) { super(cause); }
}
