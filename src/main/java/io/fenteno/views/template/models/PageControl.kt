/*
 * Declares a page control as a serializable Component subtype with the serial name "page_control".
 */
package io.fenteno.views.template.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("page_control")
/**
 * A page control view.
 */
class PageControl : Component()
