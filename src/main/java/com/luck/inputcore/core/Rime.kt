package com.luck.inputcore.core

import com.sun.jna.Function
import com.sun.jna.Library
import com.sun.jna.Memory
import com.sun.jna.NativeLibrary
import com.sun.jna.NativeLong
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * The Rime engine (librime), reached through the function table that `rime_get_api()` returns.
 * One session at a time. Engine calls come from RimeQueue's worker thread; [isReady] may be asked
 * from any thread.
 */
class Rime private constructor() {

    /** A candidate as librime gives it: the text and its comment (the spelling hint). */
    data class Candidate(val text: String, val comment: String)

    /** The context of the session: composition, preview of the commit and raw input. */
    data class Context(val preedit: String, val commitPreview: String, val input: String, val isComposing: Boolean)

    companion object {
        /** X11 key symbols that librime takes for the non-printing keys. */
        const val KEY_BACKSPACE = 0xff08
        const val KEY_RETURN = 0xff0d
        const val KEY_SPACE = 0x20

        // The members of struct RimeApi (rime_api.h) after its leading `int data_size`, in order.
        private val API_FIELDS = listOf(
            "setup", "set_notification_handler", "initialize", "finalize", "start_maintenance",
            "is_maintenance_mode", "join_maintenance_thread", "deployer_initialize", "prebuild", "deploy",
            "deploy_schema", "deploy_config_file", "sync_user_data", "create_session", "find_session",
            "destroy_session", "cleanup_stale_sessions", "cleanup_all_sessions", "process_key",
            "commit_composition", "clear_composition", "get_commit", "free_commit", "get_context",
            "free_context", "get_status", "free_status", "set_option", "get_option", "set_property",
            "get_property", "get_schema_list", "free_schema_list", "get_current_schema", "select_schema",
            "schema_open", "config_open", "config_close", "config_get_bool", "config_get_int",
            "config_get_double", "config_get_string", "config_get_cstring", "config_update_signature",
            "config_begin_map", "config_next", "config_end", "simulate_key_sequence", "register_module",
            "find_module", "run_task", "get_shared_data_dir", "get_user_data_dir", "get_sync_dir",
            "get_user_id", "get_user_data_sync_dir", "config_init", "config_load_string",
            "config_set_bool", "config_set_int", "config_set_double", "config_set_string",
            "config_get_item", "config_set_item", "config_clear", "config_create_list",
            "config_create_map", "config_list_size", "config_begin_list", "get_input", "get_caret_pos",
            "select_candidate", "get_version", "set_caret_pos", "select_candidate_on_current_page",
            "candidate_list_begin", "candidate_list_next", "candidate_list_end", "user_config_open",
            "candidate_list_from_index", "get_prebuilt_data_dir", "get_staging_dir", "commit_proto",
            "context_proto", "status_proto", "get_state_label", "delete_candidate",
            "delete_candidate_on_current_page",
        )

        private const val RTLD_LAZY = 0x1
        private const val RTLD_GLOBAL = 0x100
        private const val RTLD_NODELETE = 0x1000

        // librime's logging may be set up once per process, whichever class loader asks.
        private const val SETUP_PROPERTY = "com.luck.inputcore.rime.setup"

        private val api: Pointer by lazy {
            // librime stays loaded until the process ends (RTLD_NODELETE): unloading it at exit
            // while its sessions live crashes in their destructors.
            val options = mapOf(Library.OPTION_OPEN_FLAGS to (RTLD_LAZY or RTLD_GLOBAL or RTLD_NODELETE))
            // Debian's librime1 ships only the versioned name; the plain one comes with librime-dev.
            val library = try {
                NativeLibrary.getInstance("rime", options)
            } catch (e: UnsatisfiedLinkError) {
                NativeLibrary.getInstance("librime.so.1", options)
            }
            library.getFunction("rime_get_api").invokePointer(emptyArray())
        }

        private fun fn(name: String): Function {
            val index = API_FIELDS.indexOf(name)
            // data_size is an int, padded to pointer alignment; the function pointers follow.
            val offset = Native.POINTER_SIZE.toLong() * (index + 1)
            val dataSize = api.getInt(0)
            check(offset + Native.POINTER_SIZE <= dataSize + 4L) { "librime has no $name" }
            return Function.getFunction(api.getPointer(offset))
        }

        private fun cString(value: String): ByteArray = (value + "\u0000").toByteArray(Charsets.UTF_8)

        private fun Pointer?.utf8(): String = this?.getString(0, "UTF-8") ?: ""

        @Volatile
        private var session: Long = 0L

        private var setupTraits: Traits? = null

        /** The shared data directory the engine was started with, or null before start. */
        @Volatile
        var sharedDataDir: String? = null
            private set

        fun isReady(): Boolean = session != 0L && fn("find_session").invokeInt(arrayOf(Pointer(session))) != 0

        /**
         * Sets up and starts the engine on the given directories, deploys what is out of date
         * (maintenance) and opens a session. Returns false if deploying failed or no session opened.
         */
        @Synchronized
        fun startup(sharedDir: String, userDir: String): Boolean {
            if (isReady() && sharedDataDir == sharedDir) return true
            if (session != 0L) shutdown()
            val traits = Traits(sharedDir, userDir)
            if (System.getProperty(SETUP_PROPERTY) == null) {
                // The logging keeps pointing at the app name it was given: keep it for good.
                setupTraits = traits
                fn("setup").invokeVoid(arrayOf(traits))
                System.setProperty(SETUP_PROPERTY, "1")
                // Sessions still open when the process exits crash librime's exit handlers.
                Runtime.getRuntime().addShutdownHook(Thread { if (session != 0L) shutdown() })
            }
            fn("initialize").invokeVoid(arrayOf(traits))
            if (fn("start_maintenance").invokeInt(arrayOf(1)) != 0) {
                fn("join_maintenance_thread").invokeVoid(emptyArray())
            }
            val id = Pointer.nativeValue(fn("create_session").invokePointer(emptyArray()))
            if (id == 0L) {
                fn("finalize").invokeVoid(emptyArray())
                return false
            }
            session = id
            sharedDataDir = sharedDir
            return true
        }

        @Synchronized
        fun shutdown() {
            if (session != 0L) fn("destroy_session").invokeInt(arrayOf(Pointer(session)))
            session = 0L
            sharedDataDir = null
            fn("finalize").invokeVoid(emptyArray())
        }

        fun selectSchema(schemaId: String): Boolean =
            fn("select_schema").invokeInt(arrayOf(Pointer(session), cString(schemaId))) != 0

        fun currentSchema(): String {
            val buffer = Memory(256)
            buffer.clear()
            if (fn("get_current_schema").invokeInt(arrayOf(Pointer(session), buffer, NativeLong(256L))) == 0) return ""
            return buffer.getString(0, "UTF-8")
        }

        fun setRimeOption(option: String, value: Boolean) {
            if (session == 0L) return
            fn("set_option").invokeVoid(arrayOf(Pointer(session), cString(option), if (value) 1 else 0))
        }

        fun getRimeOption(option: String): Boolean =
            session != 0L && fn("get_option").invokeInt(arrayOf(Pointer(session), cString(option))) != 0

        fun processKey(keycode: Int, mask: Int = 0): Boolean =
            fn("process_key").invokeInt(arrayOf(Pointer(session), keycode, mask)) != 0

        fun clearComposition() {
            fn("clear_composition").invokeVoid(arrayOf(Pointer(session)))
        }

        fun selectCandidate(index: Int): Boolean =
            fn("select_candidate").invokeInt(arrayOf(Pointer(session), NativeLong(index.toLong()))) != 0

        /** The text committed since the last call, or "" if nothing was. */
        fun getCommit(): String {
            val commit = Commit()
            if (fn("get_commit").invokeInt(arrayOf(Pointer(session), commit)) == 0) return ""
            val text = commit.text.utf8()
            fn("free_commit").invokeInt(arrayOf(commit))
            return text
        }

        fun getContext(): Context {
            val input = fn("get_input").invokePointer(arrayOf(Pointer(session))).utf8()
            val status = Status()
            var composing = false
            if (fn("get_status").invokeInt(arrayOf(Pointer(session), status)) != 0) {
                composing = status.is_composing != 0
                fn("free_status").invokeInt(arrayOf(status))
            }
            val context = RimeContext()
            if (fn("get_context").invokeInt(arrayOf(Pointer(session), context)) == 0) {
                return Context("", "", input, composing)
            }
            val result = Context(context.composition.preedit.utf8(), context.commit_text_preview.utf8(), input, composing)
            fn("free_context").invokeInt(arrayOf(context))
            return result
        }

        /**
         * Up to [limit] candidates from index [from] of the whole list, and whether more follow.
         */
        fun getCandidates(from: Int, limit: Int): Pair<List<Candidate>, Boolean> {
            val iterator = CandidateIterator()
            val list = ArrayList<Candidate>()
            if (fn("candidate_list_from_index").invokeInt(arrayOf(Pointer(session), iterator, from)) == 0) {
                return list to false
            }
            var more = false
            val next = fn("candidate_list_next")
            while (next.invokeInt(arrayOf(iterator)) != 0) {
                if (list.size == limit) {
                    more = true
                    break
                }
                list.add(Candidate(iterator.candidate.text.utf8(), iterator.candidate.comment.utf8()))
            }
            fn("candidate_list_end").invokeVoid(arrayOf(iterator))
            return list to more
        }
    }

    @Structure.FieldOrder(
        "data_size", "shared_data_dir", "user_data_dir", "distribution_name", "distribution_code_name",
        "distribution_version", "app_name", "modules", "min_log_level", "log_dir", "prebuilt_data_dir",
        "staging_dir",
    )
    class Traits(sharedDir: String, userDir: String) : Structure() {
        @JvmField var data_size = 0
        @JvmField var shared_data_dir: Pointer? = null
        @JvmField var user_data_dir: Pointer? = null
        @JvmField var distribution_name: Pointer? = null
        @JvmField var distribution_code_name: Pointer? = null
        @JvmField var distribution_version: Pointer? = null
        @JvmField var app_name: Pointer? = null
        @JvmField var modules: Pointer? = null
        @JvmField var min_log_level = 2
        @JvmField var log_dir: Pointer? = null
        @JvmField var prebuilt_data_dir: Pointer? = null
        @JvmField var staging_dir: Pointer? = null

        private val strings = ArrayList<Memory>()

        private fun text(value: String): Memory {
            val bytes = cString(value)
            return Memory(bytes.size.toLong()).also { it.write(0, bytes, 0, bytes.size); strings.add(it) }
        }

        init {
            shared_data_dir = text(sharedDir)
            user_data_dir = text(userDir)
            distribution_name = text("Solravex")
            distribution_code_name = text("solravex")
            distribution_version = text("2026071501")
            app_name = text("rime.solravex")
            // An empty log directory sends librime's log to stderr instead of files.
            log_dir = text("")
            data_size = size() - 4
        }
    }

    @Structure.FieldOrder("data_size", "text")
    class Commit : Structure() {
        @JvmField var data_size = 0
        @JvmField var text: Pointer? = null

        init {
            data_size = size() - 4
        }
    }

    @Structure.FieldOrder("length", "cursor_pos", "sel_start", "sel_end", "preedit")
    class Composition : Structure() {
        @JvmField var length = 0
        @JvmField var cursor_pos = 0
        @JvmField var sel_start = 0
        @JvmField var sel_end = 0
        @JvmField var preedit: Pointer? = null
    }

    @Structure.FieldOrder("text", "comment", "reserved")
    class NativeCandidate : Structure() {
        @JvmField var text: Pointer? = null
        @JvmField var comment: Pointer? = null
        @JvmField var reserved: Pointer? = null
    }

    @Structure.FieldOrder(
        "page_size", "page_no", "is_last_page", "highlighted_candidate_index", "num_candidates",
        "candidates", "select_keys",
    )
    class Menu : Structure() {
        @JvmField var page_size = 0
        @JvmField var page_no = 0
        @JvmField var is_last_page = 0
        @JvmField var highlighted_candidate_index = 0
        @JvmField var num_candidates = 0
        @JvmField var candidates: Pointer? = null
        @JvmField var select_keys: Pointer? = null
    }

    @Structure.FieldOrder("data_size", "composition", "menu", "commit_text_preview", "select_labels")
    class RimeContext : Structure() {
        @JvmField var data_size = 0
        @JvmField var composition = Composition()
        @JvmField var menu = Menu()
        @JvmField var commit_text_preview: Pointer? = null
        @JvmField var select_labels: Pointer? = null

        init {
            data_size = size() - 4
        }
    }

    @Structure.FieldOrder(
        "data_size", "schema_id", "schema_name", "is_disabled", "is_composing", "is_ascii_mode",
        "is_full_shape", "is_simplified", "is_traditional", "is_ascii_punct",
    )
    class Status : Structure() {
        @JvmField var data_size = 0
        @JvmField var schema_id: Pointer? = null
        @JvmField var schema_name: Pointer? = null
        @JvmField var is_disabled = 0
        @JvmField var is_composing = 0
        @JvmField var is_ascii_mode = 0
        @JvmField var is_full_shape = 0
        @JvmField var is_simplified = 0
        @JvmField var is_traditional = 0
        @JvmField var is_ascii_punct = 0

        init {
            data_size = size() - 4
        }
    }

    @Structure.FieldOrder("ptr", "index", "candidate")
    class CandidateIterator : Structure() {
        @JvmField var ptr: Pointer? = null
        @JvmField var index = 0
        @JvmField var candidate = NativeCandidate()
    }
}
