/*
 * Turns R.java into a map from each inner class to its field names and hex ids, then scans res to
 * find which names each type defines: by file name outside values, by tag and name attribute
 * inside it. Each R entry that res defines is pinned in public.xml, every R.id is pinned, and ids
 * not defined in values also get an ids.xml item. Tree-based maps and sets keep both output files
 * sorted by type and name.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: pins every resource that src/main/res defines to the id that R.java gives it.
 * Arguments: R.java, the res folder, the output values folder.
 * Writes public.xml (one entry per resource that R names and res defines) and ids.xml
 * (an item of type id for each R.id that res does not define itself), so that aapt gives
 * each resource its R value, or fails.
 */
public class PublicIds {
    public static void main(String[] args) throws Exception {
        String r = Files.readString(new File(args[0]).toPath(), StandardCharsets.UTF_8);
        Map<String, Map<String, String>> ids = new TreeMap<>();
        // A class body runs up to the first line that is a closing brace indented four spaces;
        // DOTALL lets the lazy body span lines.
        Matcher cls = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
        while (cls.find()) {
            // styleable fields are attribute indexes and arrays, not resource ids, so they get no
            // entries.
            if (cls.group(1).equals("styleable")) continue;
            Map<String, String> names = new TreeMap<>();
            // Values become 0x plus eight hex digits: 12 gives 0x0000000c and 0x7f010001 stays as
            // it is; a value over 0x7fffffff makes Integer.decode throw.
            Matcher f = Pattern.compile("int (\\w+)\\s*=\\s*(\\w+);").matcher(cls.group(2));
            while (f.find()) names.put(f.group(1), String.format("0x%08x", Integer.decode(f.group(2))));
            ids.put(cls.group(1), names);
        }
        Map<String, Set<String>> defined = new TreeMap<>();
        File[] dirs = new File(args[1]).listFiles();
        Pattern item = Pattern.compile("<(string-array|integer-array|string|dimen|color|integer|bool|style|attr|item|array|plurals|fraction|declare-styleable)\\b([^>]*?)\\bname=\"([^\":]+)\"([^>]*)>");
        Pattern type = Pattern.compile("type=\"(\\w+)\"");
        for (File dir : dirs == null ? new File[0] : dirs) {
            // The type is the folder name before the first hyphen: drawable-hdpi gives drawable,
            // values-es gives values.
            String dirType = dir.getName().split("-")[0];
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File file : files) {
                if (!dirType.equals("values")) {
                    // The name is the file name up to the first dot, so icon.9.png counts as icon.
                    defined.computeIfAbsent(dirType, k -> new TreeSet<>()).add(file.getName().split("\\.")[0]);
                    continue;
                }
                String xml = Files.readString(file.toPath(), StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", "");
                Matcher m = item.matcher(xml);
                while (m.find()) {
                    String t = m.group(1);
                    if (t.equals("declare-styleable")) continue;
                    if (t.equals("item")) {
                        // An item counts only when it carries a type attribute before or after its
                        // name, as an id item does; other items are skipped.
                        Matcher tm = type.matcher(m.group(2) + m.group(4));
                        if (!tm.find()) continue;
                        t = tm.group(1);
                    }
                    if (t.endsWith("array")) t = "array";
                    // Dots become underscores as in R field names: Theme.App is recorded as
                    // Theme_App.
                    defined.computeIfAbsent(t, k -> new TreeSet<>()).add(m.group(3).replace('.', '_'));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Maps R-form style names back to their dotted names, read from the unqualified values
        // folder only, so public.xml names styles as res wrote them.
        Map<String, String> styleNames = new TreeMap<>();
        File styles = new File(args[1], "values");
        for (File file : styles.listFiles() == null ? new File[0] : styles.listFiles()) {
            Matcher m = Pattern.compile("<style\\s+name=\"([^\"]+)\"").matcher(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            while (m.find()) styleNames.put(m.group(1).replace('.', '_'), m.group(1));
        }
        for (Map.Entry<String, Map<String, String>> t : ids.entrySet()) {
            Set<String> have = defined.getOrDefault(t.getKey(), Set.of());
            for (Map.Entry<String, String> n : t.getValue().entrySet()) {
                boolean isId = t.getKey().equals("id");
                // Ids are pinned even when res does not define them; ids made in layouts never
                // reach the id set, since layout files count under layout, so they get an ids.xml
                // item.
                if (!have.contains(n.getKey()) && !isId) continue;
                if (isId && !have.contains(n.getKey())) idXml.append("  <item type=\"id\" name=\"").append(n.getKey()).append("\"/>\n");
                String name = t.getKey().equals("style") ? styleNames.getOrDefault(n.getKey(), n.getKey()) : n.getKey();
                pub.append("  <public type=\"").append(t.getKey()).append("\" name=\"").append(name)
                        .append("\" id=\"").append(n.getValue()).append("\"/>\n");
            }
        }
        File out = new File(args[2]);
        out.mkdirs();
        Files.writeString(new File(out, "public.xml").toPath(), pub.append("</resources>\n").toString());
        Files.writeString(new File(out, "ids.xml").toPath(), idXml.append("</resources>\n").toString());
    }
}
