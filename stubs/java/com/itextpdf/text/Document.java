// Stand-in for iText's Document (a PDF library, AGPL): hands on to OpenPDF's com.lowagie.text.Document.
package com.itextpdf.text;

public class Document {
    public final com.lowagie.text.Document pdf = new com.lowagie.text.Document();

    public void open() { pdf.open(); }

    public boolean add(Paragraph paragraph) throws DocumentException {
        try {
            return pdf.add(paragraph.pdf);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void close() { pdf.close(); }
}
