// Stand-in for iText's PdfWriter (a PDF library, AGPL): hands on to OpenPDF's com.lowagie.text.pdf.PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {
    private PdfWriter() {}

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            com.lowagie.text.pdf.PdfWriter.getInstance(document.pdf, os);
            return new PdfWriter();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
