// Writes res/values/public.xml for aapt v1: every resource that the res folders define is pinned to
// the id that the checked-in R.java files give it, and every id that R.java names and a layout makes
// with @+id is declared, since aapt v1 pins only ids declared in values. attr and anim can't be pinned
// (aapt v1 always puts attr at type 1), nor styleable.
// Usage: java PublicXml.java OUT R.java... -- RES_DIR...
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class PublicXml {
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|bool|integer|style|string-array|integer-array|array|plurals|drawable|item)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
    private static final Pattern TYPE = Pattern.compile("type=\"([^\"]+)\"");
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws IOException {
        int split = Arrays.asList(args).indexOf("--");
        Set<String> defined = new HashSet<>();
        Set<String> madeIds = new TreeSet<>();
        for (int i = split + 1; i < args.length; i++) {
            try (Stream<Path> dirs = Files.list(Path.of(args[i]))) {
                for (Path dir : dirs.toList()) {
                    String type = dir.getFileName().toString().split("-")[0];
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path f : files.toList()) {
                            String file = f.getFileName().toString();
                            if (!type.equals("values")) {
                                defined.add(type + "/" + file.replaceFirst("(\\.9)?\\.[^.]+$", ""));
                                if (type.equals("layout") || type.equals("menu")) {
                                    Matcher m = NEW_ID.matcher(Files.readString(f));
                                    while (m.find()) madeIds.add(m.group(1));
                                }
                                continue;
                            }
                            Matcher m = VALUE.matcher(Files.readString(f));
                            while (m.find()) {
                                String kind = m.group(1);
                                if (kind.equals("item")) {
                                    Matcher t = TYPE.matcher(m.group(2) + m.group(4));
                                    if (!t.find()) continue;
                                    kind = t.group(1);
                                } else if (kind.endsWith("array")) {
                                    kind = "array";
                                }
                                defined.add(kind + "/" + m.group(3).replace('.', '_'));
                            }
                        }
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        Pattern cls = Pattern.compile("class (\\w+) \\{");
        Pattern field = Pattern.compile("public static (?:final )?int (\\w+) = (\\w+);");
        Set<String> done = new HashSet<>();
        for (int i = 1; i < split; i++) {
            String type = null;
            for (String line : Files.readAllLines(Path.of(args[i]))) {
                Matcher c = cls.matcher(line);
                if (c.find()) type = c.group(1);
                Matcher f = field.matcher(line);
                if (type == null || !f.find() || type.equals("attr") || type.equals("anim") || type.equals("styleable")) continue;
                String name = f.group(1);
                boolean made = type.equals("id") && madeIds.contains(name);
                if (!made && !defined.contains(type + "/" + name) || !done.add(type + "/" + name)) continue;
                if (made && !defined.contains("id/" + name)) out.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
                String resName = type.equals("style") ? styleName(args, split, name) : name;
                out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, resName, Long.decode(f.group(2))));
            }
        }
        Files.writeString(Path.of(args[0]), out.append("</resources>\n").toString());
    }

    // R.java writes a style's dots as underscores: find the name as the values files write it.
    private static String styleName(String[] args, int split, String name) throws IOException {
        for (int i = split + 1; i < args.length; i++) {
            try (Stream<Path> files = Files.walk(Path.of(args[i]))) {
                for (Path f : files.filter(p -> p.toString().contains("/values")).filter(Files::isRegularFile).toList()) {
                    Matcher m = Pattern.compile("<style name=\"([^\"]+)\"").matcher(Files.readString(f));
                    while (m.find()) if (m.group(1).replace('.', '_').equals(name)) return m.group(1);
                }
            }
        }
        return name;
    }
}
