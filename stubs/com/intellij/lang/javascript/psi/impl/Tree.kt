// Stand-in for the host IDE's API: the tree's node classes, and name resolution.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.javascript.frameworks.jsx.JSXAttributeDescriptor
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.psi.*
import com.intellij.lang.javascript.psi.ecma6.*
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember
import com.intellij.lang.javascript.psi.types.*
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.VirtualFile
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag

private val KEYWORDS = setOf("export", "default", "declare", "async", "abstract", "function", "class", "interface", "type", "enum", "const", "let", "var")

open class Node : PsiElement, ASTNode {
  internal var up: Node? = null
  internal val kids = mutableListOf<Node>()
  override val psi get() = this
  override val elementType: IElementType? get() = null

  // The first identifier after the keywords, as in `export function Name` or `interface Name`.
  open val name: String?
    get() = kids.firstOrNull { it is Leaf && it.text.firstOrNull()?.isJavaIdentifierStart() == true && it.text !in KEYWORDS }?.text

  internal fun add(node: Node, index: Int = kids.size) {
    node.up?.kids?.remove(node)
    node.up = this
    kids.add(index, node)
  }

  private val startOffset: Int get() = up?.let { up -> up.startOffset + up.kids.takeWhile { it !== this }.sumOf { it.text.length } } ?: 0
  override fun getParent(): PsiElement? = up
  override fun getContext(): PsiElement? = up
  override fun getChildren(): Array<PsiElement> = kids.filter { it !is Leaf }.toTypedArray()
  override fun getFirstChild(): PsiElement? = kids.firstOrNull()
  override fun getLastChild(): PsiElement? = kids.lastOrNull()
  override fun getNextSibling(): PsiElement? = up?.kids?.let { it.getOrNull(it.indexOf(this) + 1) }
  override fun getText(): String = kids.joinToString("") { it.text }
  override fun getTextRange() = TextRange(startOffset, startOffset + text.length)
  override fun getContainingFile(): PsiFile? = generateSequence(this) { it.up }.last() as? PsiFile
  override fun getProject(): Project = (containingFile as FileNode).project
  override fun isPhysical() = (containingFile as? FileNode)?.physical == true
  override fun getNode(): ASTNode = this

  // Moves the given node itself into place and returns it; the IDE's replace may insert a copy and
  // returns what was actually inserted.
  override fun replace(element: PsiElement): PsiElement {
    val parent = up!!
    val index = parent.kids.indexOf(this)
    parent.kids.removeAt(index)
    up = null
    parent.add(element as Node, index)
    return element
  }

  // Like replace, this moves the element rather than copying it.
  override fun addAfter(element: PsiElement, anchor: PsiElement?): PsiElement {
    add(element as Node, kids.indexOf(anchor) + 1)
    return element
  }
}

open class Leaf(private val value: String, override val elementType: IElementType? = null) : Node() {
  override fun getText() = value
}

class WhiteSpace(value: String) : Leaf(value), PsiWhiteSpace

class FileNode(private val path: String, private val owner: Project, internal val physical: Boolean) : Node(), JSFile, Document {
  private val virtualFile = VirtualFile(path).takeIf { physical }
  override fun getProject() = owner
  override fun getVirtualFile() = virtualFile
  /**
   * The file is its own document, so tree edits show in the text at once, with none of the commit
   * step that the IDE needs between its document and tree.
   */
  override fun getFileDocument() = this
  override fun findElementAt(offset: Int): PsiElement? =
    generateSequence(this as Node) { node -> node.kids.firstOrNull { offset < it.textRange.endOffset && offset >= it.textRange.startOffset } }.last()
}

// A member's name is its first token, keyword or not: `type?: string` is named `type`.
open class MemberNode : Node() {
  override val name get() = kids.first().text
}

internal val PsiElement.annotation: JSType? get() = (this as Node).kids.firstNotNullOfOrNull { (it as? TypeNode)?.jsType }

class VarStatementNode : Node(), JSVarStatement
class VariableNode : Node(), JSVariable {
  override val initializerOrStub get() = kids.lastOrNull { it is JSExpression } as JSExpression?
  override val jsType get() = annotation
}

class FunctionNode : Node(), JSFunction {
  override val name get() = super.name ?: (up as? VariableNode)?.name
  override val parameterList get() = kids.firstOrNull { it is JSParameterList } as JSParameterList?
}

class ParameterListNode : Node(), JSParameterList {
  override val parameters get() = kids.filterIsInstance<ParameterNode>()
}

open class ParameterNode : Node(), JSElement
class DestructuringParameterNode : ParameterNode(), JSDestructuringParameter
class DestructuringObjectNode : Node(), JSDestructuringObject
class DestructuringEntryNode : MemberNode(), JSElement, PsiReference {
  override val element get() = this
  override val canonicalText get() = name
}

class ClassNode : Node(), JSClass {
  override val extendsList get() = kids.firstOrNull { it is JSReferenceList } as JSReferenceList?
}

class ExtendsListNode : Node(), JSReferenceList {
  override val members get() = kids.filterIsInstance<TypeRefNode>()
}

class TypeAliasNode : Node(), JSNamedElement {
  val aliased get() = annotation
}

class EnumNode : Node(), TypeScriptEnum {
  override val jsType get() = JSNamedType(name!!, this)
}

class EnumFieldNode : MemberNode(), TypeScriptEnumField {
  override val owner get() = up as TypeScriptEnum
}

class ExportDefaultNode : Node(), ES6ExportDefaultAssignment
class BlockNode : Node(), JSBlockStatement
class ExpressionStatementNode : Node(), JSExpressionStatement
class IfNode : Node(), JSConditionOwner

open class ExpressionNode : Node(), JSExpression
class LiteralNode : ExpressionNode()
class BinaryNode : ExpressionNode(), JSBinaryExpression
class ConditionalNode : ExpressionNode(), JSConditionalExpression
class PrefixNode : ExpressionNode(), JSPrefixExpression
class PropertyNode : MemberNode(), JSProperty
class XmlLiteralNode : ExpressionNode(), JSXmlLiteralExpression

class CallNode : ExpressionNode(), JSCallExpression {
  override val stubSafeMethodExpression get() = kids.first() as? JSExpression
  override val arguments get() = kids.last().kids.filterIsInstance<JSExpression>()
}

class ReferenceNode : ExpressionNode(), JSReferenceExpression {
  override val referenceName get() = kids.last().text
  override val element get() = this
  override val canonicalText get() = referenceName
}

class TagNode : Node(), XmlTag {
  override val name get() = kids.drop(1).takeWhile { it is Leaf && it !is WhiteSpace && it.text != ">" && it.text != "/" }.joinToString("") { it.text }
  override fun getAttribute(name: String) = kids.filterIsInstance<XmlAttribute>().firstOrNull { it.name == name }
}

/**
 * Its descriptor comes only from the props of a resolved component, so HTML tags such as `button`
 * get none, while the IDE also describes HTML attributes.
 */
class AttributeNode : Node(), XmlAttribute {
  override val name get() = text.substringBefore('=').trim()
  override val valueElement get() = kids.firstOrNull { it is XmlAttributeValue } as XmlAttributeValue?
  override val descriptor
    get() = JSXImplementation.resolveComponent(up as XmlTag).props?.properties?.firstOrNull { it.memberName == name }
      ?.let { JSXAttributeDescriptor(it.memberSource.allSourceElements.first(), it.jsType) }
}

class AttributeValueNode : Node(), XmlAttributeValue
class EmbeddedNode : Node(), JSEmbeddedContent

abstract class TypeNode : Node(), JSElement {
  abstract val jsType: JSType
}

class TypeRefNode : TypeNode(), JSReferenceListMember, TypeScriptTypeArgumentsListOwner {
  override val referenceText get() = kids.takeWhile { it is Leaf }.joinToString("") { it.text }
  override val typeArgumentList get() = kids.last() as? TypeScriptTypeArgumentList
  override val typeArgumentsAsTypes get() = typeArgumentList?.typeArguments.orEmpty().map { (it as TypeNode).jsType }
  override val jsType
    get() = when {
      referenceText == "any" -> JSAnyType
      typeArgumentList != null -> JSGenericTypeImpl(this, JSNamedType(referenceText, this), typeArgumentsAsTypes)
      else -> JSNamedType(referenceText, this)
    }
}

class TypeArgumentListNode : Node(), TypeScriptTypeArgumentList {
  override val typeArguments get() = children.toList()
}

class UnionTypeNode : TypeNode() {
  override val jsType get() = JSUnionOrIntersectionType(children.map { (it as TypeNode).jsType })
}

class LiteralTypeNode : TypeNode() {
  override val jsType get() = JSLiteralType(text)
}

class ObjectTypeNode : TypeNode(), TypeScriptObjectType {
  override val jsType
    get() = JSRecordTypeImpl(text, kids.filterIsInstance<TypeMemberNode>().map {
      JSRecordType.PropertySignature(it.name, it.annotation, JSRecordType.MemberSource(listOf(it)))
    })
}

class TypeMemberNode : MemberNode(), JSNamedElement

internal fun topLevel(file: PsiElement): List<PsiElement> =
  file.children.flatMap { if (it is JSVarStatement || it is ES6ExportDefaultAssignment) it.children.toList() else listOf(it) }

// A dotted name resolves to the top-level declarations of that name, the context's own file first, then their members.
internal fun resolve(name: String, context: PsiElement): List<PsiElement> {
  val file = context.containingFile
  val parts = name.split('.')
  // Matches a top-level name in any project file, node_modules included, regardless of imports or
  // scope, whereas the IDE resolves names through imports and scopes.
  var found = (listOf(file) + context.project.files.filter { it !== file }).flatMap(::topLevel).filter { (it as? JSNamedElement)?.name == parts[0] }
  for (part in parts.drop(1)) found = found.flatMap { it.children.filter { member -> (member as? JSNamedElement)?.name == part } }
  return found
}

// The record of props that a type stands for: an object type, or the body of the interface or type alias it names.
internal fun JSType?.record(): JSRecordType? = when (this) {
  is JSRecordType -> this
  is JSResolvableType -> declarations.firstNotNullOfOrNull {
    // An interface yields only its own body, without inherited members, and a class yields
    // nothing; the IDE's record for an interface includes its inherited members.
    when (it) {
      is ClassNode -> (it.lastChild as? TypeNode)?.jsType.record()
      is TypeAliasNode -> it.aliased.record()
      else -> null
    }
  }
  else -> null
}
