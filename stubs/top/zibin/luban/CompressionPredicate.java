// Stand-in for the Luban library: decides per path whether a picture is compressed (false = hand it back as it is).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
