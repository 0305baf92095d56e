/*
 * Bundles several unrelated roles in one class, chosen by the int tag, with the delegate object
 * cast to whatever each role needs. The roles are: a text-direction check that scans for the first
 * strong character; a resource recycler that posts work to the main-thread Handler when a recycle
 * is already under way; a bytecode runner that verifies a program header, switches the reader to a
 * table decoder, seeds the value stack with constants and dispatches instructions until no frame
 * is left; toolbar menu callbacks; and an observer that finishes the sign-in activity. The boolean
 * field is shared by every role but means something different in each. For the runner it records
 * that the constants are loaded, and both run methods load them before they read the program.
 */
package app.session;

import analytics.Analytics2;

import ads_mobile_sdk.ct3;
import ads_mobile_sdk.gt3;
import ads_mobile_sdk.nt3;
import ads_mobile_sdk.ps3;
import ads_mobile_sdk.qs3;
import ads_mobile_sdk.rs3;
import ads_mobile_sdk.sn3;
import ads_mobile_sdk.st3;
import ads_mobile_sdk.ts3;
import ads_mobile_sdk.us3;
import ads_mobile_sdk.xs3;
import ads_mobile_sdk.zk2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.ActionMenuView;
import androidx.lifecycle.Observer;

import app.common.DecodeTables;
import app.common.FrameException;
import app.common.InvalidValueException;
import app.common.NumberMixer;
import app.common.OpcodeRegistry;
import app.common.PlainDecoder;
import app.common.ProgramFormatException;
import app.common.ReadException;
import app.common.ReaderOptions;
import app.common.SeekException;
import app.common.StackCapacityException;
import app.common.StackIndexException;
import app.common.StatusFilter;
import app.common.TypeMismatchException;
import app.common.Values;
import app.common.VmException;

import builders.MapBuilder;

import bytecode.ProgramReader;

import callbacks.SignInCallbacks;

import codec.TableDecoder;

import collect.FrozenMap;
import collect.FrozenSet;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.internal.auth.p_2;
import com.google.android.play.core.hsdp.service.HsdpDeepLinkServiceFactory;

import engine.RecycleCallback;
import engine.Resource;

import errors.LookupException;

import loaders.DataLoader;

import menu.MenuBuilder;
import menu.MenuCallback;
import menu.MenuPopupHelper;

import provider.ValueProvider;

import toolbar.ToolbarController;

import widget.ActionPresenter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Function;

/**
 * Holder whose role is selected by {@link #mOutgoingDeviceIds}; {@link #mDelegate} and
 * {@link #mAndroidXMediaOverlay} are interpreted by that role.
 */
public final class SessionWorker implements MenuCallback, Observer, ValueProvider {
    /**
     * Role tag set by the constructors. The int constructor with 6 builds a Handler, the loader
     * constructor uses 7, the Uri constructor uses 3 and the direction constructor uses 0. Only
     * toString reads the tag, and it treats 7 apart from every other value.
     */
    public int mOutgoingDeviceIds;
    /**
     * Final, so the role fixed at construction cannot change. It may be a Handler, an nt3 program,
     * a direction algorithm, a Uri, a Context, a ToolbarController or SignInCallbacks, and each
     * method casts it to the type its role expects.
     */
    public final Object mDelegate;
    /**
     * Role-dependent flag: the default direction for isLeftToRight, the recycle-in-progress guard
     * in runOrPost, the constants-loaded marker for the runner, the closing guard in onMenuClosed,
     * and the value passed on by provide.
     */
    public boolean mAndroidXMediaOverlay;

    /**
     * With type 6 the delegate is a main-looper Handler. Any other type builds an nt3 program from
     * a fresh Analytics2 stack and a ProgramReader, with the flag false so the first run loads the
     * constants.
     */
    public SessionWorker(int type) {
        mOutgoingDeviceIds = type;
        switch (type) {
            case 6:
                // Built on the main looper, so messages posted by runOrPost are handled by
                // RecycleCallback on the main thread.
                mDelegate = new Handler(Looper.getMainLooper(), new RecycleCallback(0));
                return;
            default:
                {
                    mDelegate = new nt3(new Analytics2(), new ProgramReader(new ReaderOptions()));
                    mAndroidXMediaOverlay = false;
                    return;
                }
        }
    }

    /**
     * The flag keeps its default of false here.
     */
    public SessionWorker(int type, Object delegate) {
        mOutgoingDeviceIds = type;
        mDelegate = delegate;
    }

    /**
     * Tag 0 with the algorithm as delegate. defaultIsRtl becomes the answer isLeftToRight gives
     * when the text has no strong character.
     */
    public SessionWorker(DirectionAlgorithm algorithm, boolean defaultIsRtl) {
        this(0, algorithm);
        mAndroidXMediaOverlay = defaultIsRtl;
    }

    /**
     * Only the callbacks are stored. Tag 7 makes toString return their text, and onChanged later
     * reads their host activity.
     */
    public SessionWorker(DataLoader loader, SignInCallbacks loaderCallbacks) {
        mOutgoingDeviceIds = 7;
        mAndroidXMediaOverlay = false;
        mDelegate = loaderCallbacks;
    }

    public SessionWorker(Uri uri, boolean flag, boolean z) {
        mOutgoingDeviceIds = 3;
        mDelegate = uri;
        mAndroidXMediaOverlay = flag;
    }

    /**
     * Sets all three fields directly, so the caller is responsible for pairing the delegate type
     * with a tag its methods expect.
     */
    public SessionWorker(Object delegate, boolean flag, int type) {
        mOutgoingDeviceIds = type;
        mDelegate = delegate;
        mAndroidXMediaOverlay = flag;
    }

    /**
     * In the direction role this is the fallback default; other roles read the same field with
     * their own meaning.
     */
    public boolean isActive() {
        return mAndroidXMediaOverlay;
    }

    /**
     * Looks at the first strong directional character among the first {@code cS} characters:
     * right-to-left gives true, left-to-right gives false, none falls back to {@link #isActive()}.
     */
    public boolean isLeftToRight(CharSequence charSequence, int cS) {
        // Requires 0 <= cS <= length. For example, a 5-character text with cS 6 gives 5 - 6 < 0
        // and throws before any scan.
        if (charSequence == null || cS < 0 || charSequence.length() - cS < 0) {
            throw new IllegalArgumentException();
        }
        // Without an algorithm no scan happens and the constructor default decides.
        if (mDelegate == null) {
            return isActive();
        }

        // 2 means undecided, 1 means left-to-right and 0 means right-to-left. The loop stops at
        // the first strong character: for "abc", 'a' sets 1 and the method returns false, while a
        // text of digits and spaces stays at 2 and falls back to the default.
        int decicionFromText = 2;
        for (int i = 0; i < cS && decicionFromText == 2; i++) {
            final byte directionality = Character.getDirectionality(charSequence.charAt(i));
            SessionWorker heuristic = DirectionHeuristics.defaultHeuristic;
            // Embedding and override marks count as strong here, just like plain letters of either
            // direction.
            switch (directionality) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    decicionFromText = 1;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    decicionFromText = 0;
                    break;
                default:
                    break;
            }
        }
        // 0 means a right-to-left character came first, so true is returned; 1 means a
        // left-to-right one came first.
        if (decicionFromText == 0) {
            return true;
        } else if (decicionFromText == 1) {
            return false;
        }
        return isActive();
    }

    /**
     * Recycles on the caller's thread unless a recycle is already running on this worker or z
     * forces deferral. In those cases the resource goes to the Handler as message 1 to be recycled
     * later. Setting the flag around recycle() means a nested call made from inside recycle() is
     * posted instead of recursing.
     */
    public void runOrPost(Resource resource, boolean z) {
        // Holding the monitor keeps the flag test and set atomic across threads that share this
        // worker.
        synchronized (this) {
            if (mAndroidXMediaOverlay || z) {
                ((Handler) mDelegate).obtainMessage(1, resource).sendToTarget();
                return;
            }
            mAndroidXMediaOverlay = true;
            resource.recycle();
            mAndroidXMediaOverlay = false;
        }
    }

    public void scheduleNotify(long j, String str) {
        new p_2(this, str, Long.valueOf(j), 0);
    }

    /**
     * Returns a p_2 built from this worker, the key and the boxed flag with selector 1;
     * scheduleNotify uses selector 0 with a boxed long.
     */
    public p_2 createAction(String str, boolean z) {
        return new p_2(this, str, Boolean.valueOf(z), 1);
    }

    /**
     * Produces six bytes: a 2-byte magic taken from NumberMixer, then the 4-byte int that
     * performHandshake also requires as its checksum word.
     */
    public static byte[] buildHeader() {
        final short magic = (short) (NumberMixer.mix(~1529195746 & 0x70a0790 | 0x330b0e,
                0x5b25ace2 & 0x27280493 | 0x30f56b4f, 1125361885, 184839124) ^ 1037127828 % 1034949299);
        // The header is the magic and one int.
        final int capacity = Short.BYTES + Integer.BYTES;

        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        // The byte order must be set before the puts, because it governs how each multi-byte value
        // is laid out in the array.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(magic);
        buffer.putInt(1182321202);
        return buffer.array();
    }

    // The first word holds the magic in its low half and the version in its high half.
    public void verifyHeader() throws ProgramFormatException {
        // The mask comes from NumberMixer and is used to cut each 16-bit half out of the first
        // word.
        final int mask = NumberMixer.mix(~250198952 & 0x194e9b08 | 0x43146532,
                0xee9bba8 & 0x584aba2a | 0x43b12533, 1944425977, 41268864) ^ 1865036214 % 1099527851;
        final int headerInt;
        // The word is read through whatever decoder the reader holds at the moment. executeFrom
        // installs a PlainDecoder first, so the header is read as raw bytes.
        try {
            headerInt = ((nt3) mDelegate).c.readInt();
        } catch (ReadException e) {
            throw new ProgramFormatException(us3.a(""), e);
        }
        // The left shift by 16 followed by an arithmetic right shift by 16 sign-extends the low
        // half, so a half of 0xFFFF becomes -1. This lets the result be compared with the negative
        // constant -14426.
        final int magic = (headerInt & mask) << 16 >> 16;
        // The arithmetic shift brings the high half down, the mask isolates it, and the same shift
        // pair sign-extends it before the comparison with 5.
        final int version = (headerInt >> 16 & mask) << 16 >> 16;

        // The magic is checked before the version, so a file that is wrong in both reports only
        // the magic.
        if (magic != -14426) {
            String details = String.format(us3.a(""), (short) magic);
            throw new ProgramFormatException(us3.a("").concat(details), 0);
        }
        if (version != 5) {
            String details = String.format(us3.a(""), (short) version);
            throw new ProgramFormatException(us3.a("").concat(details), 0);
        }
    }

    /**
     * Reads the int that follows the header word and compares it with a value derived through
     * NumberMixer. A mismatch throws ProgramFormatException with the read value formatted into the
     * message.
     */
    public void verifyChecksum() throws ProgramFormatException {
        int[] values = {};
        int part0 = values[0];
        int part1 = values[1];
        int part2 = values[2];
        int part3 = values[3];
        int part4 = values[4];
        int part5 = values[5];
        int part6 = values[6];
        int part7 = values[7];
        int part8 = values[8];
        final int expected = NumberMixer.mix(part1 & ~part0 | part2, part0 & part3 | part4, part5, part6)
                ^ part7 % part8;
        final int checksum;
        try {
            checksum = ((nt3) mDelegate).c.readInt();
        } catch (ReadException e) {
            throw new ProgramFormatException(us3.a(""), e);
        }
        if (checksum != expected) {
            String details = String.format(us3.a(""), checksum);
            throw new ProgramFormatException(us3.a("").concat(details), 0);
        }
    }

    /**
     * Reads a seed int, then replaces the reader's decoder with a MapBuilder over a TableDecoder
     * built from the shared table and that seed. Every later read goes through it, so this must
     * run after the header and checksum are read plainly.
     */
    public void loadTable() throws VmException {
        try {
            nt3 program = (nt3) mDelegate;
            int seed = program.c.readInt();
            final ProgramReader reader = program.c;
            int[] table = DecodeTables.table;
            TableDecoder decoder = new TableDecoder(table, seed);
            reader.decoder = new MapBuilder(decoder);
        } catch (ReadException e) {
            // A failed seed read becomes VmException kind sn3.e, unlike the header checks, which
            // throw ProgramFormatException.
            throw new VmException(sn3.e, e);
        }
    }

    /**
     * Runs once per worker while the flag is false. It maps each opcode to its constant value,
     * then walks the registry codes -1 down to -82 and pushes the matching constant for each code,
     * in that order, onto the program stack. It then pushes null values until the slot counter
     * reaches 1159.
     */
    public void loadConfiguration() throws VmException {
        int slotLimit = NumberMixer.mix(2138952001, 664592093, -868790359, 1108537283) ^ 0x1cf6506a;
        boolean loaded = mAndroidXMediaOverlay;
        String missingPrefix = us3.a("");
        if (!loaded) {
            nt3 program = (nt3) mDelegate;
            try {
                HashMap codes = OpcodeRegistry.codes;
                MapBuilder builder = new MapBuilder(4);
                // Keys are xs3 opcodes and values are st3 wrappers. The rs3 entries wrap the longs
                // 0, 1, 2, 3, 4, 7, -1 and -2; the rest wrap ps3, qs3 and ts3 values.
                builder.put(xs3.a, st3.a(qs3.s));
                builder.put(xs3.b_3, st3.a(new rs3(0L)));
                builder.put(xs3.c, st3.a(new rs3(1L)));
                builder.put(xs3.d, st3.a(new rs3(2L)));
                builder.put(xs3.e, st3.a(new rs3(3L)));
                builder.put(xs3.f, st3.a(new rs3(4L)));
                builder.put(xs3.g, st3.a(new rs3(7L)));
                builder.put(xs3.h, st3.a(new rs3(-1L)));
                builder.put(xs3.i, st3.a(new rs3(-2L)));
                builder.put(xs3.j, st3.a(ps3.b_3));
                builder.put(xs3.k, st3.a(ps3.d));
                builder.put(xs3.l, st3.a(ps3.j));
                builder.put(xs3.m, st3.a(ps3.k));
                builder.put(xs3.n, st3.a(ps3.n));
                builder.put(xs3.o, st3.a(qs3.n));
                builder.put(xs3.p, st3.a(ps3.f));
                builder.put(xs3.q, st3.a(ps3.g));
                builder.put(xs3.r, st3.a(ps3.h));
                builder.put(xs3.s, st3.a(ps3.i));
                builder.put(xs3.t, st3.a(qs3.h));
                builder.put(xs3.u, st3.a(qs3.j));
                builder.put(xs3.w, st3.a(ps3.o));
                builder.put(xs3.x, st3.a(ps3.p));
                builder.put(xs3.y, st3.a(ps3.s));
                builder.put(xs3.z, st3.a(ps3.t));
                builder.put(xs3.A, st3.a(ps3.u));
                builder.put(xs3.B, st3.a(ps3.v));
                builder.put(xs3.C, st3.a(qs3.b_3));
                builder.put(xs3.D, st3.a(qs3.d));
                builder.put(xs3.E, st3.a(qs3.e));
                builder.put(xs3.F, st3.a(qs3.f));
                builder.put(xs3.G, st3.a(qs3.k));
                builder.put(xs3.H, st3.a(qs3.l));
                builder.put(xs3.I, st3.a(qs3.p));
                builder.put(xs3.J, st3.a(qs3.q));
                builder.put(xs3.K, st3.a(qs3.u));
                builder.put(xs3.L, st3.a(qs3.v));
                builder.put(xs3.M, st3.a(ts3.b_3));
                builder.put(xs3.N, st3.a(ts3.d));
                builder.put(xs3.U, st3.a(ts3.e));
                builder.put(xs3.O, st3.a(ts3.j));
                builder.put(xs3.P, st3.a(ts3.k));
                builder.put(xs3.Q, st3.a(ts3.n));
                builder.put(xs3.R, st3.a(ts3.q));
                builder.put(xs3.S, st3.a(ps3.q));
                builder.put(xs3.T, st3.a(ts3.l));
                builder.put(xs3.V, st3.a(ps3.l));
                builder.put(xs3.W, st3.a(ts3.g));
                builder.put(xs3.X, st3.a(ts3.h));
                builder.put(xs3.v, st3.a(qs3.i));
                builder.put(xs3.Y, st3.a(ts3.p));
                builder.put(xs3.Z, st3.a(qs3.m));
                builder.put(xs3.a0, st3.a(ts3.o));
                builder.put(xs3.b0, st3.a(qs3.c));
                builder.put(xs3.c0, st3.a(ts3.c));
                builder.put(xs3.d0, st3.a(ps3.r));
                builder.put(xs3.e0, st3.a(ts3.m));
                builder.put(xs3.f0, st3.a(ps3.e));
                builder.put(xs3.g0, st3.a(ts3.f));
                builder.put(xs3.h0, st3.a(qs3.t));
                builder.put(xs3.i0, st3.a(ps3.c));
                builder.put(xs3.j0, st3.a(ts3.i));
                builder.put(xs3.k0, st3.a(qs3.o));
                builder.put(xs3.l0, st3.a(ps3.m));
                builder.put(xs3.m0, st3.a(qs3.r));
                builder.put(xs3.n0, st3.a(qs3.g));
                FrozenMap constants = builder.build();
                // Push the constant for every code from -1 down to -82.
                for (long code = -1L; code >= -82L; code += -1L) {
                    // The registry maps long codes to opcodes. A code with no entry stops loading
                    // before anything else is pushed for it.
                    xs3 opcode = (xs3) codes.get(code);
                    if (opcode == null) {
                        // Presizes the builder to the digits of the code plus 36. For code -12
                        // that is 3 + 36 = 39 characters.
                        int capacity = String.valueOf(code).length() + 36;
                        String message = new StringBuilder(capacity).append(missingPrefix).append(code).toString();
                        throw new LookupException(message, 0);
                    }
                    program.a.push((st3) constants.get(opcode));
                }
                // slotLimit comes from NumberMixer and counts upward to 1159, with one null value
                // pushed per step.
                for (; slotLimit < 1159; slotLimit++) {
                    program.a.push(st3.a((Object) null));
                }
            } catch (StackCapacityException e) {
                // A push past the stack's capacity surfaces as VmException kind sn3.b_3.
                throw new VmException(sn3.b_3, e);
            }
            // The flag is set only after every push has succeeded, so an exception leaves it
            // false.
            mAndroidXMediaOverlay = true;
        }
    }

    /**
     * The order is: load constants if needed, rewind, read the header and checksum plainly,
     * install the table decoder, seek to the caller's offset, push the argument, open the first
     * frame, run, and pop the result. The header checks throw ProgramFormatException; faults
     * during the run throw VmException.
     */
    public Object executeFrom(long offset, Optional arguments) throws VmException, ProgramFormatException {
        nt3 program = (nt3) mDelegate;
        try {
            if (!mAndroidXMediaOverlay) {
                loadConfiguration();
            }
            ProgramReader reader = program.c;
            try {
                reader.seek(0L);
            } catch (SeekException | ReadException e) {
                // A failed seek is raised as an AssertionError, not as a checked exception.
                throw new AssertionError(us3.a(""), e);
            }
            // Plain decoding for the header words; loadTable swaps it out once they are read.
            reader.decoder = new PlainDecoder(false);
            verifyHeader();
            verifyChecksum();
            loadTable();
            try {
                reader.seek(offset);
            } catch (SeekException | ReadException e) {
                throw new AssertionError(us3.a(""), e);
            }
            FrozenSet allowedStatuses = StatusFilter.allowed;
            Optional.empty();
            // An empty Optional takes its value from the ct3.c supplier. A value that is not
            // already an st3 is wrapped by st3.b before it is pushed.
            Object argument = arguments.orElseGet(ct3.c);
            st3 value = argument instanceof st3 ? (st3) argument : st3.b(argument);
            Analytics2 stack = program.a;
            // The argument goes down first with a null slot above it. After the run the top slot
            // is popped as the result and the argument beneath it is dropped.
            stack.push(value);
            stack.push(st3.a((Object) null));
            gt3 frames = program.b;
            // Opens the initial frame at the current stack size, and the loop below runs until the
            // frame list is empty again.
            frames.a(0L, 0L, stack.size);
            // Run instructions until no frame is left; a failed instruction yields a status.
            while (!frames.a.isEmpty()) {
                // Kept so that an instruction whose status is not allowed is reported at the
                // position where it began.
                long instructionStart = reader.position();
                Object outcome;
                // Breaking out of decode keeps the function's own Optional as the outcome.
                // Breaking out of fail wraps the recorded status instead: zk2.v for an unreadable
                // opcode, zk2.c for a missing stack slot, zk2.d for a slot that yields no
                // function, and zk2.w for anything the function throws.
                decode: {
                    zk2 failure;
                    fail: {
                        long opcode;
                        try {
                            // The opcode is a long key read through the table decoder. indexOf
                            // resolves it to a stack slot, and the value held there supplies the
                            // function applied to the program.
                            opcode = reader.readLong();
                        } catch (ReadException e) {
                            failure = zk2.v;
                            break fail;
                        }
                        st3 handler;
                        try {
                            handler = (st3) stack.entries.get(stack.indexOf(opcode));
                        } catch (StackIndexException e) {
                            failure = zk2.c;
                            break fail;
                        }
                        Function function;
                        try {
                            function = handler.f();
                        } catch (TypeMismatchException e) {
                            failure = zk2.d;
                            break fail;
                        }
                        try {
                            outcome = function.apply(program);
                            break decode;
                        } catch (Throwable e) {
                            failure = zk2.w;
                        }
                    }
                    outcome = Optional.of(failure);
                }
                // An empty outcome means the instruction succeeded and the loop continues at the
                // reader's new position.
                if (((Optional) outcome).isPresent()) {
                    // Statuses outside StatusFilter.allowed end the run at once, reporting
                    // instructionStart.
                    if (!StatusFilter.allowed.contains(((Optional) outcome).get())) {
                        throw new VmException(sn3.h, (zk2) ((Optional) outcome).get(), instructionStart);
                    }
                    Object status = ((Optional) outcome).get();
                    long failurePosition = reader.position();
                    long frameState;
                    // Unwinds frames until one reports state 2. If the frames run out, or
                    // program.a() returns zk2.x, the original status is thrown; any other value
                    // returned by program.a() is thrown in its place.
                    do {
                        try {
                            frameState = program.b.a().c;
                        } catch (FrameException e) {
                            throw new VmException(sn3.h, (zk2) status, failurePosition);
                        }
                        Optional pending = program.a();
                        if (pending.isPresent() && pending.get() == zk2.x) {
                            throw new VmException(sn3.h, (zk2) status, failurePosition);
                        }
                        if (pending.isPresent()) {
                            throw new VmException(sn3.h, (zk2) pending.get(), failurePosition);
                        }
                    } while (frameState != 2L);
                }
            }
            try {
                // The result slot is popped first and then the argument slot. A short stack gives
                // sn3.f, and a top value that will not convert through a() gives sn3.g.
                st3 top = stack.pop();
                stack.pop();
                return top.a();
            } catch (StackIndexException e) {
                throw new VmException(sn3.f, e);
            } catch (TypeMismatchException e) {
                throw new VmException(sn3.g, e);
            }
        } catch (StackCapacityException e) {
            throw new VmException(sn3.c, e);
        } catch (InvalidValueException e) {
            throw new VmException(sn3.d, e);
        }
    }

    /**
     * Does the same work as executeFrom inline, with these differences: numeric constants come
     * from Values.ofLong, the padding starts at slot 82, the header is masked with 0xffff, and the
     * checksum must equal the constant buildHeader writes. Execution starts at the fixed offset 96
     * instead of a caller-given one.
     */
    public Object performHandshake(Optional byD) throws VmException, ProgramFormatException {
        int mixed = NumberMixer.mix(616386615, 1609881029, -1418081056, 652996966);
        // The padding bound is derived through NumberMixer; the loop below pushes nulls from slot
        // 82 up to it.
        int slotLimit = mixed ^ 0x244e05;
        boolean loaded = mAndroidXMediaOverlay;
        nt3 program = (nt3) mDelegate;
        try {
            if (!loaded) {
                String missingPrefix = us3.a("");
                try {
                    HashMap codes = OpcodeRegistry.codes;
                    MapBuilder builder = new MapBuilder(4);
                    builder.put(xs3.a, st3.a(qs3.s));
                    builder.put(xs3.b_3, Values.ofLong(0L));
                    builder.put(xs3.c, Values.ofLong(1L));
                    builder.put(xs3.d, Values.ofLong(2L));
                    builder.put(xs3.e, Values.ofLong(3L));
                    builder.put(xs3.f, Values.ofLong(4L));
                    builder.put(xs3.g, Values.ofLong(7L));
                    builder.put(xs3.h, Values.ofLong(-1L));
                    builder.put(xs3.i, Values.ofLong(-2L));
                    builder.put(xs3.j, st3.a(ps3.b_3));
                    builder.put(xs3.k, st3.a(ps3.d));
                    builder.put(xs3.l, st3.a(ps3.j));
                    builder.put(xs3.m, st3.a(ps3.k));
                    builder.put(xs3.n, st3.a(ps3.n));
                    builder.put(xs3.o, st3.a(qs3.n));
                    builder.put(xs3.p, st3.a(ps3.f));
                    builder.put(xs3.q, st3.a(ps3.g));
                    builder.put(xs3.r, st3.a(ps3.h));
                    builder.put(xs3.s, st3.a(ps3.i));
                    builder.put(xs3.t, st3.a(qs3.h));
                    builder.put(xs3.u, st3.a(qs3.j));
                    builder.put(xs3.w, st3.a(ps3.o));
                    builder.put(xs3.x, st3.a(ps3.p));
                    builder.put(xs3.y, st3.a(ps3.s));
                    builder.put(xs3.z, st3.a(ps3.t));
                    builder.put(xs3.A, st3.a(ps3.u));
                    builder.put(xs3.B, st3.a(ps3.v));
                    builder.put(xs3.C, st3.a(qs3.b_3));
                    builder.put(xs3.D, st3.a(qs3.d));
                    builder.put(xs3.E, st3.a(qs3.e));
                    builder.put(xs3.F, st3.a(qs3.f));
                    builder.put(xs3.G, st3.a(qs3.k));
                    builder.put(xs3.H, st3.a(qs3.l));
                    builder.put(xs3.I, st3.a(qs3.p));
                    builder.put(xs3.J, st3.a(qs3.q));
                    builder.put(xs3.K, st3.a(qs3.u));
                    builder.put(xs3.L, st3.a(qs3.v));
                    builder.put(xs3.M, st3.a(ts3.b_3));
                    builder.put(xs3.N, st3.a(ts3.d));
                    builder.put(xs3.U, st3.a(ts3.e));
                    builder.put(xs3.O, st3.a(ts3.j));
                    builder.put(xs3.P, st3.a(ts3.k));
                    builder.put(xs3.Q, st3.a(ts3.n));
                    builder.put(xs3.R, st3.a(ts3.q));
                    builder.put(xs3.S, st3.a(ps3.q));
                    builder.put(xs3.T, st3.a(ts3.l));
                    builder.put(xs3.V, st3.a(ps3.l));
                    builder.put(xs3.W, st3.a(ts3.g));
                    builder.put(xs3.X, st3.a(ts3.h));
                    builder.put(xs3.v, st3.a(qs3.i));
                    builder.put(xs3.Y, st3.a(ts3.p));
                    builder.put(xs3.Z, st3.a(qs3.m));
                    builder.put(xs3.a0, st3.a(ts3.o));
                    builder.put(xs3.b0, st3.a(qs3.c));
                    builder.put(xs3.c0, st3.a(ts3.c));
                    builder.put(xs3.d0, st3.a(ps3.r));
                    builder.put(xs3.e0, st3.a(ts3.m));
                    builder.put(xs3.f0, st3.a(ps3.e));
                    builder.put(xs3.g0, st3.a(ts3.f));
                    builder.put(xs3.h0, st3.a(qs3.t));
                    builder.put(xs3.i0, st3.a(ps3.c));
                    builder.put(xs3.j0, st3.a(ts3.i));
                    builder.put(xs3.k0, st3.a(qs3.o));
                    builder.put(xs3.l0, st3.a(ps3.m));
                    builder.put(xs3.m0, st3.a(qs3.r));
                    builder.put(xs3.n0, st3.a(qs3.g));
                    FrozenMap constants = builder.build();
                    // Pushes 82 constants, one for each code from -1 down to -82, in the order
                    // loadConfiguration uses.
                    for (long code = -1L; code >= -82L; code += -1L) {
                        xs3 opcode = (xs3) codes.get(code);
                        if (opcode == null) {
                            int capacity = String.valueOf(code).length() + 36;
                            String message = new StringBuilder(capacity).append(missingPrefix).append(code).toString();
                            throw new LookupException(message);
                        }
                        program.a.push((st3) constants.get(opcode));
                    }
                    // Pushes slotLimit - 82 null values, so the stack grows to slotLimit slots
                    // when it started empty.
                    for (int slot = 82; slot < slotLimit; slot++) {
                        program.a.push(st3.a((Object) null));
                    }
                } catch (StackCapacityException e) {
                    throw new VmException(sn3.b_3, e);
                }
                mAndroidXMediaOverlay = true;
            }
            ProgramReader reader = program.c;
            try {
                reader.seek(0L);
            } catch (SeekException | ReadException e) {
                throw new AssertionError(us3.a(""), e);
            }
            // The header words are read with this PlainDecoder before the table decoder replaces
            // it.
            reader.decoder = new PlainDecoder(13);

            final String magicPrefix = us3.a("");
            final String versionPrefix = us3.a("");

            final int word;
            try {
                word = reader.readInt();
            } catch (ReadException e) {
                throw new ProgramFormatException(us3.a(""), e);
            }
            // The explicit 0xffff mask and the sign-extending shift pair give the low half as a
            // signed 16-bit value.
            final int magic = (word & 0xffff) << 16 >> 16;
            final int version = (word >> 16 & 0xffff) << 16 >> 16;

            if (magic != -14426) {
                throw new ProgramFormatException(
                        magicPrefix.concat(String.format(us3.a(""), Short.valueOf((short) magic))));
            }
            if (version != 5) {
                throw new ProgramFormatException(
                        versionPrefix.concat(String.format(us3.a(""), Short.valueOf((short) version))));
            }
            final String checksumPrefix = us3.a("");

            final int checksum;
            try {
                checksum = reader.readInt();
            } catch (ReadException e) {
                throw new ProgramFormatException(us3.a(""), e);
            }
            // 1182321202 is the int that buildHeader writes after its magic.
            if (checksum != 1182321202) {
                throw new ProgramFormatException(
                        checksumPrefix.concat(String.format(us3.a(""), Integer.valueOf(checksum))));
            }
            try {
                int seed = reader.readInt();
                int[] table = DecodeTables.table;
                TableDecoder decoder = new TableDecoder(table, seed);
                // From here on, instruction reads go through the seeded table decoder.
                reader.decoder = new MapBuilder(decoder);
            } catch (ReadException e) {
                throw new VmException(sn3.e, e);
            }
            try {
                // The seek happens after the decoder swap, so the instructions at offset 96 are
                // read through the table decoder.
                reader.seek(96L);
            } catch (SeekException | ReadException e) {
                throw new AssertionError(us3.a(""), e);
            }
            FrozenSet allowedStatuses = StatusFilter.allowed;
            Optional.empty();
            Object argument = byD.orElseGet(ct3.c);
            st3 value = argument instanceof st3 ? (st3) argument : st3.b(argument);
            Analytics2 stack = program.a;
            stack.push(value);
            stack.push(st3.a((Object) null));
            gt3 frames = program.b;
            frames.a(0L, 0L, stack.size);
            // Run instructions until no frame is left; a failed instruction yields a status.
            while (!frames.a.isEmpty()) {
                long instructionStart = reader.position();
                Object outcome;
                decode: {
                    zk2 failure;
                    fail: {
                        long opcode;
                        try {
                            opcode = reader.readLong();
                        } catch (ReadException e) {
                            failure = zk2.v;
                            break fail;
                        }
                        st3 handler;
                        try {
                            handler = (st3) stack.entries.get(stack.indexOf(opcode));
                        } catch (StackIndexException e) {
                            failure = zk2.c;
                            break fail;
                        }
                        Function function;
                        try {
                            function = handler.f();
                        } catch (TypeMismatchException e) {
                            failure = zk2.d;
                            break fail;
                        }
                        try {
                            outcome = function.apply(program);
                            break decode;
                        } catch (Throwable e) {
                            failure = zk2.w;
                        }
                    }
                    outcome = Optional.of(failure);
                }
                // Status handling and frame unwinding follow the same rules as in executeFrom.
                if (((Optional) outcome).isPresent()) {
                    if (!StatusFilter.allowed.contains(((Optional) outcome).get())) {
                        sn3 kind = sn3.h;
                        zk2 status = (zk2) ((Optional) outcome).get();
                        throw new VmException(kind, status, instructionStart);
                    }
                    Object status = ((Optional) outcome).get();
                    long failurePosition = reader.position();
                    long frameState;
                    do {
                        try {
                            frameState = program.b.a().c;
                        } catch (FrameException e) {
                            throw new VmException(sn3.h, (zk2) status, failurePosition);
                        }
                        Optional pending = program.a();
                        if (pending.isPresent() && pending.get() == zk2.x) {
                            throw new VmException(sn3.h, (zk2) status, failurePosition);
                        }
                        if (pending.isPresent()) {
                            throw new VmException(sn3.h, (zk2) pending.get(), failurePosition);
                        }
                    } while (frameState != 2L);
                }
            }
            // The result is taken the same way as in executeFrom: the top slot is returned and the
            // argument slot below it is discarded.
            try {
                st3 top = stack.pop();
                stack.pop();
                return top.a();
            } catch (StackIndexException e) {
                throw new VmException(sn3.f, e);
            } catch (TypeMismatchException e) {
                throw new VmException(sn3.g, e);
            }
        } catch (StackCapacityException e4) {
            throw new VmException(sn3.c, e4);
        } catch (InvalidValueException e5) {
            throw new VmException(sn3.d, e5);
        }
    }

    @Override
    public Object provide() {
        // Passes the Context delegate and the flag set at construction to the factory lambda and
        // returns whatever it builds.
        return HsdpDeepLinkServiceFactory._lambda$createInternal$0((Context) mDelegate,
                mAndroidXMediaOverlay);
    }

    @Override
    public void onMenuClosed(MenuBuilder menuBuilder, boolean z) {
        // Guards against re-entry: dismissing the popup below can report the close again, and that
        // nested call returns here.
        if (mAndroidXMediaOverlay) {
            return;
        }
        mAndroidXMediaOverlay = true;
        ToolbarController controller = (ToolbarController) mDelegate;
        // Each link in the chain may be null, and a null link skips the rest of the hiding without
        // skipping the window callback.
        ActionMenuView actionMenuView = controller.decorToolbar.toolbar.menuView;
        if (actionMenuView != null) {
            ActionPresenter presenter = actionMenuView.mPresenter;
            if (presenter != null) {
                presenter.hideOverflowMenu();
                MenuPopupHelper popupHelper = presenter.actionButtonPopup;
                if (popupHelper != null && popupHelper.isShowing()) {
                    popupHelper.popup.dismiss();
                }
            }
        }
        // Reports the close with feature id 108, the same id that onMenuOpened passes, and only
        // then clears the guard.
        controller.windowCallback.onPanelClosed(108, menuBuilder);
        mAndroidXMediaOverlay = false;
    }

    @Override
    public boolean onMenuOpened(MenuBuilder menuBuilder) {
        ((ToolbarController) mDelegate).windowCallback.onMenuOpened(108, menuBuilder);
        // Always returns true after forwarding the open to the window callback.
        return true;
    }

    @Override
    public void onChanged(Object o) {
        // The observed value is ignored. Any change sets the flag, returns the activity's stored
        // result code and data, and finishes the activity.
        mAndroidXMediaOverlay = true;
        SignInCallbacks loaderCallbacks = (SignInCallbacks) mDelegate;
        SignInHubActivity activity = (SignInHubActivity) loaderCallbacks.host;
        activity.setResult(activity.d, activity.e);
        activity.finish();
    }

    @Override
    public String toString() {
        // Only tag 7 has SignInCallbacks as its delegate, so only that tag forwards to it; every
        // other tag uses Object's default text.
        switch (mOutgoingDeviceIds) {
            case 7:
                return ((SignInCallbacks) mDelegate).toString();
            default:
                return super.toString();
        }
    }
}
