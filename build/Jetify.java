// Renames the old support-library types an AAR's classes use to their AndroidX names, as Android's
// Jetifier does for the few packages the app's libraries need; runs with the ASM that the Kotlin
// compiler bundles. Usage: java -cp <kotlin-compiler-embeddable> Jetify.java <classes folder>
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.jetbrains.org.objectweb.asm.ClassReader;
import org.jetbrains.org.objectweb.asm.ClassWriter;
import org.jetbrains.org.objectweb.asm.commons.ClassRemapper;
import org.jetbrains.org.objectweb.asm.commons.Remapper;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Remapper names = new Remapper() {
            @Override
            public String map(String name) {
                return name.replace("android/support/v7/widget/", "androidx/recyclerview/widget/")
                        .replace("android/support/v4/util/", "androidx/collection/");
            }
        };
        List<Path> files;
        try (var walk = Files.walk(Path.of(args[0]))) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            ClassWriter out = new ClassWriter(0);
            new ClassReader(Files.readAllBytes(file)).accept(new ClassRemapper(out, names), 0);
            Files.write(file, out.toByteArray());
        }
    }
}
