// Stand-in for the host IDE's API: a small recursive-descent parser for a TSX subset.
package com.intellij.lang.javascript.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.IElementType
import com.intellij.psi.xml.XmlTokenType

/**
 * Template literals and multi-line strings are not tokens here, unlike in the IDE's lexer.
 */
private val TOKEN = Regex("""[A-Za-z_$][\w$]*|\d+(\.\d+)?|"[^"\n]*"|'[^'\n]*'|=>|[=!]==?|[<>]=|&&|\|\||\S""")
private val TRIVIA = Regex("""\s+|//[^\n]*|/\*[\s\S]*?\*/""")
/**
 * Only these binary operators are parsed; `??`, `in`, `instanceof` and assignment are not, unlike
 * in TypeScript.
 */
private val PRECEDENCE = mapOf(
  "||" to 1, "&&" to 2, "==" to 3, "!=" to 3, "===" to 3, "!==" to 3,
  "<" to 4, ">" to 4, "<=" to 4, ">=" to 4, "+" to 5, "-" to 5, "*" to 6, "/" to 6, "%" to 6,
)

internal fun parseFile(path: String, text: String, project: Project, physical: Boolean = true) =
  FileNode(path, project, physical).also { Parser(text, it).file() }

internal class Parser(private val src: String, private var current: Node) {
  private var pos = 0

  private fun skip(from: Int): Int {
    var at = from
    while (true) at += TRIVIA.matchAt(src, at)?.value?.length ?: return at
  }

  private fun tokenAt(at: Int) = TOKEN.matchAt(src, at)?.value.orEmpty()

  private fun peek(ahead: Int = 0): String {
    var at = skip(pos)
    repeat(ahead) { at = skip(at + tokenAt(at).length) }
    return tokenAt(at)
  }

  private fun at(vararg tokens: String) = peek() in tokens

  private fun isName(token: String) = token.firstOrNull()?.let { it.isLetter() || it == '_' || it == '$' } == true

  private fun isLiteral(token: String) = token.firstOrNull()?.let { it.isDigit() || it in "\"'" } == true

  // Whitespace and comments before a token go to the node that is open when the token is read.
  private fun flush() {
    val trivia = src.substring(pos, skip(pos))
    if (trivia.isNotEmpty()) leaf(trivia)
  }

  private fun leaf(text: String, type: IElementType? = null) {
    current.add(if (text.isBlank()) WhiteSpace(text) else Leaf(text, type))
    pos += text.length
  }

  private fun eat(): String {
    flush()
    return tokenAt(pos).also { if (it.isEmpty()) error("Unexpected end of text") else leaf(it) }
  }

  private fun expect(token: String) {
    // Throws IllegalStateException on text outside the subset, whereas the IDE's parser goes on
    // and marks the errors in the tree.
    if (!at(token)) error("Expected '$token' at offset ${skip(pos)}, found '${peek()}'")
    eat()
  }

  private fun opt(token: String) = at(token).also { if (it) eat() }

  private fun <T : Node> node(node: T, body: () -> Unit): T {
    flush()
    return open(node, body)
  }

  // Makes the node just read the first child of a new one, as `a` in `a + b` or `f` in `f(x)`.
  private fun <T : Node> wrap(node: T, body: () -> Unit): T {
    node.add(current.kids.last())
    return open(node, body)
  }

  private fun <T : Node> open(node: T, body: () -> Unit): T {
    val outer = current
    current = node
    body()
    current = outer
    outer.add(node)
    return node
  }

  // The token after the bracket that closes the one here.
  private fun afterClosing(open: String, close: String): String {
    var at = skip(pos)
    var depth = 0
    while (true) {
      val token = tokenAt(at).ifEmpty { return "" }
      at = skip(at + token.length)
      if (token == open) depth++ else if (token == close && --depth == 0) return tokenAt(at)
    }
  }

  fun file() {
    while (peek().isNotEmpty()) statement()
    flush()
  }

  fun statement() {
    var ahead = 0
    while (peek(ahead) == "export" || peek(ahead) == "declare") ahead++
    when (val keyword = peek(ahead)) {
      "default" -> node(ExportDefaultNode()) {
        repeat(2) { eat() }
        if (at("function", "class")) statement() else expression()
      }
      "import" -> node(Node()) { while (eat()[0] !in "\"'") Unit }
      "function" -> function()
      "const", "let", "var" -> node(VarStatementNode()) {
        modifiers()
        eat()
        do node(VariableNode()) {
          if (at("[")) node(Node()) { list("[", "]") { eat() } } else eat()
          annotation()
          if (opt("=")) expression()
        } while (opt(","))
      }
      "interface", "class" -> node(ClassNode()) {
        declaration()
        if (at("extends")) node(ExtendsListNode()) {
          eat()
          do type() while (opt(","))
        }
        if (keyword == "interface") objectType() else node(Node()) { list("{", "}") { member() } }
      }
      "type" -> node(TypeAliasNode()) {
        declaration()
        expect("=")
        type()
      }
      "enum" -> node(EnumNode()) {
        declaration()
        list("{", "}") { node(EnumFieldNode()) { eat() } }
      }
      "if" -> node(IfNode()) {
        eat()
        list("(", ")") { expression() }
        statement()
        if (opt("else")) statement()
      }
      "return" -> node(Node()) {
        eat()
        if (!at(";", "}")) expression()
      }
      "{" -> block()
      ";" -> Unit
      else -> node(ExpressionStatementNode()) { expression() }
    }
    opt(";")
  }

  private fun modifiers() {
    while (at("export", "declare", "abstract", "async")) eat()
  }

  private fun declaration() {
    modifiers()
    repeat(2) { eat() }
  }

  private fun member() {
    if (peek(1) == "(") node(FunctionNode()) {
      eat()
      functionRest()
    }
    else node(Node()) {
      eat()
      annotation()
      if (opt("=")) expression()
    }
  }

  // Items up to the closing token, each followed by an optional `,` or `;` that stays in the enclosing node.
  private fun list(open: String, close: String, item: () -> Unit) {
    expect(open)
    while (!at(close)) {
      item()
      if (!opt(",")) opt(";")
    }
    expect(close)
  }

  private fun block() = node(BlockNode()) {
    expect("{")
    while (!at("}")) statement()
    eat()
  }

  private fun function() = node(FunctionNode()) {
    modifiers()
    eat()
    if (!at("(")) eat()
    functionRest()
  }

  private fun functionRest() {
    parameters()
    annotation()
    if (at("{")) block()
  }

  private fun parameters() = node(ParameterListNode()) { list("(", ")") { parameter() } }

  /**
   * Parameters and destructured entries take no defaults, renames or rest syntax, all of which
   * TypeScript allows.
   */
  fun parameter() = if (at("{")) {
    node(DestructuringParameterNode()) {
      node(DestructuringObjectNode()) { list("{", "}") { node(DestructuringEntryNode()) { eat() } } }
      annotation()
    }
  }
  else {
    node(ParameterNode()) {
      eat()
      opt("?")
      annotation()
    }
  }

  private fun annotation() {
    if (opt(":")) type()
  }

  fun expression() {
    binary(0)
    if (at("?")) wrap(ConditionalNode()) {
      eat()
      expression()
      expect(":")
      expression()
    }
  }

  private fun binary(min: Int) {
    unary()
    while (true) {
      val precedence = PRECEDENCE[peek()]?.takeIf { it >= min } ?: return
      wrap(BinaryNode()) {
        eat()
        binary(precedence + 1)
      }
    }
  }

  private fun unary() {
    if (at("!", "-")) node(PrefixNode()) { eat(); unary() } else postfix()
  }

  private fun postfix() {
    primary()
    while (true) when {
      at(".") -> wrap(ReferenceNode()) { eat(); eat() }
      at("(") -> wrap(CallNode()) { arguments() }
      at("<") && afterClosing("<", ">") == "(" -> wrap(CallNode()) { typeArguments(); arguments() }
      else -> return
    }
  }

  private fun arguments() = node(Node()) { list("(", ")") { expression() } }

  private fun primary() {
    val token = peek()
    when {
      token == "(" && afterClosing("(", ")") == "=>" || isName(token) && peek(1) == "=>" -> node(FunctionNode()) {
        if (at("(")) parameters() else node(ParameterListNode()) { node(ParameterNode()) { eat() } }
        expect("=>")
        if (at("{")) block() else expression()
      }
      token == "(" -> node(ExpressionNode()) { eat(); expression(); expect(")") }
      token == "{" -> node(ExpressionNode()) { list("{", "}") { property() } }
      token == "<" -> node(XmlLiteralNode()) { tag() }
      token == "function" -> function()
      isLiteral(token) || token in setOf("true", "false", "null") -> node(LiteralNode()) { eat() }
      isName(token) -> node(ReferenceNode()) { eat() }
      else -> error("Unexpected '$token' at offset ${skip(pos)}")
    }
  }

  fun property() = node(PropertyNode()) {
    eat()
    opt("?")
    if (opt(":")) expression()
  }

  fun type() {
    typeAtom()
    // Only unions are parsed; intersections, arrays, tuples and function types are not, unlike in
    // TypeScript.
    if (at("|")) wrap(UnionTypeNode()) { while (opt("|")) typeAtom() }
  }

  private fun typeAtom() {
    val token = peek()
    when {
      token == "{" -> objectType()
      isLiteral(token) -> node(LiteralTypeNode()) { eat() }
      else -> node(TypeRefNode()) {
        dottedName()
        if (at("<")) typeArguments()
      }
    }
  }

  private fun dottedName() {
    eat()
    while (opt(".")) eat()
  }

  private fun typeArguments() = node(TypeArgumentListNode()) { list("<", ">") { type() } }

  private fun objectType() = node(ObjectTypeNode()) {
    list("{", "}") {
      node(TypeMemberNode()) {
        eat()
        opt("?")
        annotation()
      }
    }
  }

  private fun tag() = node(TagNode()) {
    expect("<")
    if (!at(">")) dottedName()
    while (!at("/", ">")) attribute()
    if (opt("/")) expect(">")
    else {
      expect(">")
      children()
      expect("<")
      expect("/")
      // The closing tag's name is not checked against the opening one, whereas the IDE reports a
      // mismatch.
      while (!at(">")) eat()
      eat()
    }
  }

  private fun attribute() = node(AttributeNode()) {
    eat()
    while (opt("-")) eat()
    if (opt("=")) node(AttributeValueNode()) {
      if (at("{")) embedded()
      else {
        flush()
        val quoted = tokenAt(pos)
        leaf(quoted.take(1), XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER)
        if (quoted.length > 2) leaf(quoted.substring(1, quoted.length - 1))
        leaf(quoted.takeLast(1))
      }
    }
  }

  private fun embedded() = node(EmbeddedNode()) {
    expect("{")
    if (!at("}")) expression()
    expect("}")
  }

  // JSX text is read as it stands, up to the next tag or `{`.
  private fun children() {
    while (true) {
      val end = src.indexOfAny(charArrayOf('<', '{'), pos).takeIf { it >= 0 } ?: error("Unclosed tag")
      if (end > pos) leaf(src.substring(pos, end))
      if (src.startsWith("</", pos)) return
      if (at("{")) embedded() else tag()
    }
  }
}
