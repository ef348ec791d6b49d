/*
 * Receives each finished Document from DocumentScanner's worker, on the main thread.
 */
package com.selveren.documentscanlib;

public interface DocumentScannerCallback {
    void onDocumentScanned(Document document);
}
