// Stand-in for iText's Paragraph (a PDF library, AGPL): hands on to OpenPDF's com.lowagie.text.Paragraph.
package com.itextpdf.text;

public class Paragraph {
    final com.lowagie.text.Paragraph pdf;

    public Paragraph(String text) { pdf = new com.lowagie.text.Paragraph(text); }
}
