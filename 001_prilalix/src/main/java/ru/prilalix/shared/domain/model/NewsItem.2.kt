package ru.prilalix.shared.domain.model

/**
 * Эвристика: похож ли текст на markdown.
 * Просматриваем до 48 первых строк (без ведущих пробелов):
 * - сразу `true` дают блок кода (тройные обратные кавычки), картинка `![`
 *   и заголовок `# ` / `##`;
 * - маркером считаются цитата `>`, пункты списка `- ` / `* ` / `+ `,
 *   зачёркивание `~~` в начале строки, `**` в любом месте строки
 *   и нумерованный пункт вида `1. `.
 *
 * Текст считается markdown, когда набралось два маркера.
 */
fun looksLikeMarkdownBody(text: String): Boolean {
    var marks = 0
    for (line in text.lineSequence().take(48)) {
        val st = line.trimStart()
        if (st.startsWith("```")) return true
        if (st.startsWith("![")) return true
        // A bare "#" or a hashtag like "#news" is no heading.
        if (st.startsWith("#") && st.length > 1 && (st[1] == '#' || st[1].isWhitespace())) return true
        // Each line adds at most one mark, so "- **x**" counts once.
        if (st.startsWith(">") || st.startsWith("- ") || st.startsWith("* ") || st.startsWith("+ ") || st.startsWith("~~")) marks += 1
        else if (st.contains("**")) marks += 1
        else if (st.length >= 3 && st[0].isDigit()) {
            // Prefix before the first ". " must be all digits: "12. Goal" counts, "3.5. x"
            // doesn't.
            val dotIdx = st.indexOf(". ")
            if (dotIdx > 0 && st.substring(0, dotIdx).all { it.isDigit() }) marks += 1
        }
        if (marks >= 2) return true
    }
    return false
}
