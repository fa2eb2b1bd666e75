// Stand-in for an iText 5 class the app names j_2 (the document handle that
// torvira.RenderContext keeps); nothing is called on it.
package com.itextpdf.text;

public class j_2 {
}
