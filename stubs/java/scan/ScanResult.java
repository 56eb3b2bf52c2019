// Stand-in for the barcode scanner library's IntentResult.
package scan;

public final class ScanResult {
    private final String contents;

    public ScanResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
