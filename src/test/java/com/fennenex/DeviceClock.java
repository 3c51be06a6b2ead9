/*
 * Shifts the clock seen by the app, the server code and the tests. A Java agent's premain
 * registers a transformer that rewrites classes under com/fennenex/ and standin/. In them, static
 * calls to System.currentTimeMillis and to the no-argument Calendar, LocalDate and LocalDateTime
 * factories are pointed at this class. Those methods add a shared offset to the real time; later
 * grows the offset and reset clears it, so every rewritten reader sees the same shift.
 */
package com.fennenex;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The device's clock, which the start command's later step moves on. A Java agent (target/device-clock.jar,
 * given to the tests' and the start command's JVM) points the reads of the time in the app's classes,
 * the stand-in server's and the tests' (System.currentTimeMillis, Calendar.getInstance, LocalDate.now,
 * LocalDateTime.now) at this class, which adds the minutes let pass to the real time.
 */
public final class DeviceClock {
    /**
     * Milliseconds added to the real time. It is volatile so that a shift made on the test thread
     * is seen by every thread that reads the time.
     */
    private static volatile long offset;

    private DeviceClock() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> cls, ProtectionDomain domain, byte[] bytes) {
                // Returning null leaves a class unchanged. DeviceClock and its nested classes are
                // left out, since their own calls to the real clock would otherwise be pointed
                // back at themselves and recurse forever.
                return name == null || name.startsWith("com/fennenex/DeviceClock") || !name.startsWith("com/fennenex/") && !name.startsWith("standin/")
                        ? null : pointTimeHere(bytes);
            }
        });
    }

    private static byte[] pointTimeHere(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        // The rewrite only swaps the owner and name of a call and keeps the same descriptor. The
        // stack shape is therefore unchanged, so no frames or maximums need recomputing and the
        // flags can stay 0.
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int op, String owner, String method, String mdesc, boolean itf) {
                        // A static call is redirected when it reads the time: currentTimeMillis by
                        // name, plus any no-argument static Calendar, LocalDate or LocalDateTime
                        // method that returns its own type, such as getInstance() and now().
                        String here = op != Opcodes.INVOKESTATIC ? null
                                : owner.equals("java/lang/System") && method.equals("currentTimeMillis") ? "currentTimeMillis"
                                : owner.equals("java/util/Calendar") && mdesc.equals("()Ljava/util/Calendar;") ? "calendar"
                                : owner.equals("java/time/LocalDate") && mdesc.equals("()Ljava/time/LocalDate;") ? "today"
                                : owner.equals("java/time/LocalDateTime") && mdesc.equals("()Ljava/time/LocalDateTime;") ? "dateTime" : null;
                        // Redirected calls go to methods of this class, which is not an interface,
                        // so the interface flag is cleared for them.
                        super.visitMethodInsn(op, here == null ? owner : "com/fennenex/DeviceClock", here == null ? method : here, mdesc, here == null && itf);
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }

    /** Time goes by on the device. */
    static void later(long minutes) {
        // Minutes are turned into milliseconds, so later(31) adds 1,860,000 to the offset.
        offset += minutes * 60000L;
    }

    /** The device's clock shows the real time again. */
    static void reset() {
        offset = 0;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public static Calendar calendar() {
        // This class is not rewritten, so getInstance here reads the real time, which the next
        // line replaces with the shifted time.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTimeMillis());
        return c;
    }

    public static LocalDate today() {
        return dateTime().toLocalDate();
    }

    public static LocalDateTime dateTime() {
        // The offset is in milliseconds, so it is scaled to nanoseconds. LocalDateTime.now is not
        // rewritten here, so it supplies the real time.
        return LocalDateTime.now().plusNanos(offset * 1000000L);
    }
}
