package com.norvolin.android.core.barcodescan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the scan screen is started with: the request code its result comes back under, the header
 * shown over the camera view and, for a continuous scan, the codes already scanned.
 */
public final class ScannerParameters implements Serializable {

    private final int requestCode;
    private final String header;
    private final ArrayList<String> scannedCodes;

    private ScannerParameters(int requestCode, String header, ArrayList<String> scannedCodes) {
        this.requestCode = requestCode;
        this.header = header;
        this.scannedCodes = scannedCodes;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * @return the header text, or null for the scanner's own prompt
     */
    public String getHeader() {
        return header;
    }

    public ArrayList<String> getScannedCodes() {
        return scannedCodes;
    }

    public static final class Builder {
        private int requestCode;
        private String header;
        private final ArrayList<String> scannedCodes = new ArrayList<>();

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder header(String header) {
            this.header = header;
            return this;
        }

        /**
         * Codes a continuous scan starts with; they are returned with the new ones.
         */
        public Builder scannedCodes(List<String> scannedCodes) {
            this.scannedCodes.addAll(scannedCodes);
            return this;
        }

        public ScannerParameters build() {
            return new ScannerParameters(requestCode, header, new ArrayList<>(scannedCodes));
        }
    }
}
