/*
 * Converts a list to a single string and back again.
 */
package pigeon;

import java.util.List;

public interface ListCodec {
  String encode(List<? extends Object> list);
  List<Object> decode(String value);
}
