// Stand-in for Decoder.BASE64Encoder: MIME Base64 via java.util.Base64, 76-character lines each ending in "\n".
package Decoder;

import java.util.Base64;

public class BASE64Encoder {
    public String encodeBuffer(byte[] data) {
        String s = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data);
        return s.isEmpty() ? s : s + "\n";
    }
}
