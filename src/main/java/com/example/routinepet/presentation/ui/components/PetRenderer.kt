/*
 * Draws an animated virtual pet on a Compose Canvas. The pet's look depends on species, level,
 * happiness, whether it is eating and which accessory is equipped. PetRenderer runs four looping
 * phase animations, then on each frame works out an overall scale, a vertical breathing stretch, a
 * hop offset and a mood string. It hands these to private DrawScope helpers in a fixed order:
 * shadow, tail, body, species features, face, accessory, eating hearts and adult sparkles. Later
 * helpers paint over earlier ones. Every helper draws relative to one centre point (cx, cy) that
 * the caller has already shifted for the hop. The species palette is a three-colour list that the
 * helpers read by index 0 to 2.
 */
package com.example.routinepet.presentation.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Stateless renderer: every input comes from the caller and is read again on each frame, and taps
 * on the canvas are passed to onClick. The four phases loop independently, with periods of 2200,
 * 1400, 2000 and 1200 ms. The first three run from 0 to 2π so they can go straight into sin();
 * heartPhase runs from 0 to 1 so it can drive distance and fade directly.
 */
@Composable
fun PetRenderer(
    species: String,
    level: Int,
    happiness: Float,
    isEating: Boolean,
    equippedAccessoryId: String?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // Continuous animations
    val infiniteTransition = rememberInfiniteTransition(label = "petAnimations")
    
    // Slow chest breathing scale
    val breathePhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2 * PI.toFloat(),
        animationSpec = infiniteRepeatable(tween(2200, easing = LinearEasing), RepeatMode.Restart),
        label = "breathe"
    )

    // Tail/limb swing phase
    val tailPhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2 * PI.toFloat(),
        animationSpec = infiniteRepeatable(tween(1400, easing = LinearEasing), RepeatMode.Restart),
        label = "tail"
    )

    // Abstract happy bounce hop
    val bouncePhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2 * PI.toFloat(),
        animationSpec = infiniteRepeatable(tween(2000, easing = LinearEasing), RepeatMode.Restart),
        label = "bounce"
    )

    // Float phase for hearts
    val heartPhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart),
        label = "hearts"
    )

    // With indication = null, a tap runs onClick but shows no ripple or highlight on the pet.
    val interactionSource = remember { MutableInteractionSource() }

    // Render interactive pet canvas
    Canvas(
        modifier = modifier.clickable(
            interactionSource = interactionSource,
            indication = null
        ) { onClick() },
        onDraw = {
            val w = size.width
            val h = size.height
            val cx = w / 2f
            val cy = h / 2f + 20.dp.toPx()

            // 1. Evolution Scaling
            // Smaller when young, growing through level tiers
            val evoScale = when {
                // Tiers are checked from the top down with strict less-than, so level 7 gives
                // 0.75, level 8 gives 0.90, level 16 gives 1.05 and level 30 or more gives 1.20.
                // Zero or negative levels fall into the smallest tier.
                level < 8 -> 0.75f
                level < 16 -> 0.90f
                level < 30 -> 1.05f
                else -> 1.20f // Adult
            }

            // 2. Dynamic breathing and bounces
            val breatheScaleY = 1f + sin(breathePhase) * 0.04f
            val breatheOffsetY = sin(breathePhase) * 4.dp.toPx()

            // Hop when happiness is above half
            val bounceOffsetY = if (happiness > 0.5f) {
                -abs(sin(bouncePhase)) * 16.dp.toPx()
            } else {
                // At or below 0.5 there is no hop. Above 0.5 the offset is -abs(sin)*16dp; it is
                // negative because canvas y grows downward, so the pet rises. The absolute value
                // makes two hops of up to 16dp per 2000 ms cycle, each landing at 0.
                0f
            }

            // 3. Mood classification
            val mood = when {
                // Thresholds are strict, so 0.81 is "happy", 0.80 and 0.41 are "neutral", 0.40 and
                // 0.16 are "sad", and 0.15 or less is "sick". The mood string is matched by exact
                // text in drawFeatures and drawFace.
                happiness > 0.80f -> "happy"
                happiness > 0.40f -> "neutral"
                happiness > 0.15f -> "sad"
                else -> "sick"
            }

            // 4. Species Color Palette
            val pal = getSpeciesColors(species)

            // Apply to entire composition using scale pivot
            withTransform({
                // Scaling about (cx, cy) keeps the body centre fixed while the whole drawing grows
                // or shrinks around it. Offsets given in dp inside the helpers are therefore
                // multiplied by evoScale on screen.
                scale(evoScale, evoScale, pivot = Offset(cx, cy))
            }) {
                // Draw base blob shadow
                drawShadow(cx, cy + 80.dp.toPx() * breatheScaleY, breatheScaleY)

                // Draw tail behind body
                drawTail(species, pal, cx, cy + bounceOffsetY, tailPhase, breatheScaleY)

                // Draw main body
                drawBody(species, pal, cx, cy + bounceOffsetY, breatheScaleY)

                // Draw species-specific features (wings, horns, etc.)
                drawFeatures(species, pal, cx, cy + bounceOffsetY, breatheScaleY, tailPhase, mood)

                // Draw the face (eyes and mouth)
                drawFace(
                    cx = cx,
                    cy = cy + bounceOffsetY,
                    breatheScale = breatheScaleY,
                    mood = mood,
                    isEating = isEating,
                    breathePhase = breathePhase
                )

                // Draw the equipped accessory, if any
                equippedAccessoryId?.let { id ->
                    drawAccessory(id, cx, cy + bounceOffsetY, breatheScaleY)
                }

                // Feed interactions: foreground heart rising particles
                if (isEating) {
                    // Hearts are drawn after the face and accessory, so they cover both where they
                    // overlap.
                    drawEatingHearts(cx, cy + bounceOffsetY, heartPhase)
                }

                // Adult sparkles from level 30
                if (level >= 30) {
                    // Uses the same level 30 cut-off as the largest scale tier, so sparkles only
                    // show on the 1.20-scale pet.
                    drawAdultSparkles(cx, cy + bounceOffsetY, bouncePhase)
                }
            }
        }
    )
}

// Primary, secondary and accent colors per species
private fun getSpeciesColors(species: String): List<Color> {
    // The species name is lowercased, so "Cat" and "CAT" both match. Any unknown name gets the
    // same three colours as "dragon". Every branch returns exactly three colours: index 0 body, 1
    // darker shade, 2 accent. The helpers rely on that size when they read pal[2].
    return when (species.lowercase()) {
        "cat" -> listOf(
            Color(0xFFF59E0B),
            Color(0xFFD97706),
            Color(0xFFFFE0B2)
        )
        "dog" -> listOf(
            Color(0xFF8B5A2B),
            Color(0xFF5C3A21),
            Color(0xFFFFD1A4)
        )
        "bunny" -> listOf(
            Color(0xFFF3F4F6),
            Color(0xFFE5E7EB),
            Color(0xFFFFC0CB)
        )
        "owl" -> listOf(
            Color(0xFF6366F1),
            Color(0xFF4338CA),
            Color(0xFFFBBF24)
        )
        "fox" -> listOf(
            Color(0xFFF97316),
            Color(0xFFC2410C),
            Color(0xFFFFFFFF)
        )
        "dragon" -> listOf(
            Color(0xFF10B981),
            Color(0xFF047857),
            Color(0xFF8B5CF6)
        )
        else -> listOf(
            Color(0xFF10B981),
            Color(0xFF047857),
            Color(0xFF8B5CF6)
        )
    }
}

// --- DRAWING METHODS ---

private fun DrawScope.drawShadow(cx: Float, y: Float, scale: Float) {
    // Only the width follows the breathing scale, so the shadow widens and narrows with each
    // breath while its height stays at 16dp. The caller passes y built from cy without the hop
    // offset, so the shadow stays on the ground while the body rises.
    val w = 140.dp.toPx() * scale
    val h = 16.dp.toPx()
    drawOval(
        color = Color.Black.copy(alpha = 0.15f),
        topLeft = Offset(cx - w / 2f, y - h / 2f),
        size = Size(w, h)
    )
}

/**
 * Only the height is multiplied by the breathing scale, so the body stretches and squashes
 * vertically while its width stays at 120dp.
 */
private fun DrawScope.drawBody(
    species: String,
    pal: List<Color>,
    cx: Float,
    cy: Float,
    scale: Float
) {
    val bodyW = 120.dp.toPx()
    val bodyH = 130.dp.toPx() * scale

    // Owl is plump radial circle
    if (species.lowercase() == "owl") {
        // Both the body and the belly spot are ovals sized in dp around (cx, cy). The spot starts
        // 10dp above centre and uses the darker shade at 40% alpha.
        drawOval(
            color = pal[0],
            topLeft = Offset(cx - bodyW / 2f, cy - bodyH / 2f),
            size = Size(bodyW, bodyH)
        )
        // Draw belly plumage spot
        drawOval(
            color = pal[1].copy(alpha = 0.4f),
            topLeft = Offset(cx - 40.dp.toPx(), cy - 10.dp.toPx()),
            size = Size(80.dp.toPx(), 50.dp.toPx() * scale)
        )
    } else {
        // Other species use a rounded rectangle body
        drawRoundRect(
            color = pal[0],
            topLeft = Offset(cx - bodyW / 2f, cy - bodyH / 2f),
            size = Size(bodyW, bodyH),
            cornerRadius = CornerRadius(50.dp.toPx(), 45.dp.toPx() * scale)
        )

        // High contrast belly or light stomach patch
        val bellyColor = if (species.lowercase() == "fox" || species.lowercase() == "bunny") {
            pal[2] // White fox belly or light pink tummy
        } else {
            pal[1].copy(alpha = 0.3f) // Faint darker chest shaded patch
        }
        // The belly oval's top edge is pushed down by 15dp times the breathing scale, so it moves
        // with the lower half of the body as the pet breathes.
        drawOval(
            color = bellyColor,
            topLeft = Offset(cx - 30.dp.toPx(), cy + 15.dp.toPx() * scale),
            size = Size(60.dp.toPx(), 45.dp.toPx() * scale)
        )
    }
}

/**
 * The tail is drawn before the body so the body covers its base. Each species gets its own shape,
 * all placed to the right of centre near the bottom of the body.
 */
private fun DrawScope.drawTail(
    species: String,
    pal: List<Color>,
    cx: Float,
    cy: Float,
    tailPhase: Float,
    scale: Float
) {
    // getOrElse falls back to the body colour if the palette has fewer than two entries. With the
    // palettes in this file it always picks index 1.
    val tailColor = pal.getOrElse(1) { pal[0] }
    withTransform({
        val angle = sin(tailPhase) * 15f
        // Swings between -15 and +15 degrees once every 1400 ms around a pivot near the tail base
        // (40dp right, 45dp down). The dp value is converted with the enclosing DrawScope's
        // density.
        rotate(degrees = angle, pivot = this@drawTail.run { Offset(cx + 40.dp.toPx(), cy + 45.dp.toPx()) })
    }) {
        // There is no else branch, so "owl" and any unmatched species draw no tail.
        when (species.lowercase()) {
            "cat" -> {
                // Three curves outline a hook that rises from the body's lower right to a tip 80dp
                // out and 10dp up, then folds back. close() seals the gap between the last point
                // and the start.
                val path = Path().apply {
                    moveTo(cx + 30.dp.toPx(), cy + 40.dp.toPx())
                    quadraticTo(
                        cx + 70.dp.toPx(), cy + 30.dp.toPx(),
                        cx + 80.dp.toPx(), cy - 10.dp.toPx()
                    )
                    quadraticTo(
                        cx + 70.dp.toPx(), cy - 30.dp.toPx(),
                        cx + 65.dp.toPx(), cy - 25.dp.toPx()
                    )
                    quadraticTo(
                        cx + 72.dp.toPx(), cy + 10.dp.toPx(),
                        cx + 40.dp.toPx(), cy + 50.dp.toPx()
                    )
                    close()
                }
                drawPath(path, pal[0])
            }
            "dog" -> {
                // A plain filled triangle in the body colour.
                val path = Path().apply {
                    moveTo(cx + 35.dp.toPx(), cy + 35.dp.toPx())
                    lineTo(cx + 75.dp.toPx(), cy + 15.dp.toPx())
                    lineTo(cx + 65.dp.toPx(), cy + 45.dp.toPx())
                    close()
                }
                drawPath(path, pal[0])
            }
            "bunny" -> {
                // bunny has a cute puff tail on the rear-bottom
                drawCircle(
                    color = pal[1],
                    radius = 16.dp.toPx(),
                    center = Offset(cx + 50.dp.toPx(), cy + 40.dp.toPx() * scale)
                )
            }
            "fox" -> {
                // long flowy tail
                val path = Path().apply {
                    // The two curves form the outer and inner edges of a long tail. The tail ends
                    // at (cx+90dp, cy-10dp), and the tip path below ends at the same point so the
                    // accent patch sits on the tail end.
                    moveTo(cx + 30.dp.toPx(), cy + 35.dp.toPx())
                    quadraticTo(
                        cx + 80.dp.toPx(), cy + 30.dp.toPx(),
                        cx + 90.dp.toPx(), cy - 10.dp.toPx()
                    )
                    quadraticTo(
                        cx + 60.dp.toPx(), cy - 25.dp.toPx(),
                        cx + 40.dp.toPx(), cy + 45.dp.toPx()
                    )
                    close()
                }
                drawPath(path, tailColor)
                // Fox tip
                val tipPath = Path().apply {
                    // The accent tip is drawn after the tail so it paints over it.
                    moveTo(cx + 75.dp.toPx(), cy + 5.dp.toPx())
                    quadraticTo(
                        cx + 85.dp.toPx(), cy + 2.dp.toPx(),
                        cx + 90.dp.toPx(), cy - 10.dp.toPx()
                    )
                    quadraticTo(
                        cx + 75.dp.toPx(), cy - 16.dp.toPx(),
                        cx + 70.dp.toPx(), cy - 5.dp.toPx()
                    )
                    close()
                }
                drawPath(tipPath, pal[2])
            }
            "dragon" -> {
                // dragon swishes spiked serrated tail
                val path = Path().apply {
                    // The tail ends at (cx+85dp, cy+10dp), which is where the spike path below
                    // begins, so the spike grows from the tail's far end.
                    moveTo(cx + 35.dp.toPx(), cy + 40.dp.toPx())
                    quadraticTo(
                        cx + 75.dp.toPx(), cy + 45.dp.toPx(),
                        cx + 85.dp.toPx(), cy + 10.dp.toPx()
                    )
                    quadraticTo(
                        cx + 65.dp.toPx(), cy + 50.dp.toPx(),
                        cx + 35.dp.toPx(), cy + 50.dp.toPx()
                    )
                    close()
                }
                drawPath(path, pal[0])
                // Serrated dorsal spine on tail tip
                val spike = Path().apply {
                    // The spike is a triangle in the accent colour that reaches out to cx+105dp,
                    // past the end of the tail.
                    moveTo(cx + 85.dp.toPx(), cy + 10.dp.toPx())
                    lineTo(cx + 105.dp.toPx(), cy - 5.dp.toPx())
                    lineTo(cx + 98.dp.toPx(), cy + 25.dp.toPx())
                    close()
                }
                drawPath(spike, pal[2])
            }
        }
    }
}

/**
 * Draws head parts that differ by species: ears, whiskers, tufts, wings and horns. Vertical
 * positions are multiplied by the breathing scale so the parts ride up and down with the top of
 * the body. Motion reuses the tail phase, and mood only changes the cat's whisker strength.
 * Unmatched species get nothing.
 */
private fun DrawScope.drawFeatures(
    species: String,
    pal: List<Color>,
    cx: Float,
    cy: Float,
    scale: Float,
    tailPhase: Float,
    mood: String
) {
    when (species.lowercase()) {
        "cat" -> {
            // Both ears share one anchor height. The isLeft flag mirrors the triangle so each tip
            // leans away from the centre. The inner colour is a fixed pink, not taken from the
            // palette.
            drawPointyEar(cx - 45.dp.toPx(), cy - 30.dp.toPx() * scale, pal[0], Color(0xFFFF8A80), true)
            drawPointyEar(cx + 45.dp.toPx(), cy - 30.dp.toPx() * scale, pal[0], Color(0xFFFF8A80), false)

            // Whiskers fade when sick
            val whiskerAlpha = if (mood == "sick") 0.3f else 0.8f
            // At 0.3 alpha the whiskers look faint when sick; every other mood uses 0.8. The
            // anchors sit 35dp either side of centre and the lines run outward from there.
            drawWhisker(cx - 35.dp.toPx(), cy - 15.dp.toPx(), true, whiskerAlpha)
            drawWhisker(cx + 35.dp.toPx(), cy - 15.dp.toPx(), false, whiskerAlpha)
        }
        "dog" -> {
            // Floppy dog ears
            val wobble = sin(tailPhase) * 4.dp.toPx()
            // The wobble is added to the left ear and subtracted from the right, so the ears bob
            // in opposite directions by up to 4dp on the tail's 1400 ms cycle. Their length is not
            // scaled by breathing.
            drawOval(
                color = pal[1],
                topLeft = Offset(cx - 68.dp.toPx(), cy - 50.dp.toPx() * scale + wobble),
                size = Size(22.dp.toPx(), 65.dp.toPx())
            )
            drawOval(
                color = pal[1],
                topLeft = Offset(cx + 46.dp.toPx(), cy - 50.dp.toPx() * scale - wobble),
                size = Size(22.dp.toPx(), 65.dp.toPx())
            )
        }
        "bunny" -> {
            // Two cute tall upright rabbit ears
            val bounce = sin(tailPhase) * 6.dp.toPx()
            // Left ear
            drawRoundRect(
                color = pal[0],
                topLeft = Offset(cx - 35.dp.toPx(), cy - 110.dp.toPx() * scale + bounce),
                size = Size(20.dp.toPx(), 70.dp.toPx() * scale),
                cornerRadius = CornerRadius(10.dp.toPx(), 10.dp.toPx())
            )
            // Inner Ear color
            drawRoundRect(
                color = pal[2],
                topLeft = Offset(cx - 31.dp.toPx(), cy - 100.dp.toPx() * scale + bounce),
                size = Size(12.dp.toPx(), 55.dp.toPx() * scale),
                cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx())
            )
            // Right ear
            drawRoundRect(
                color = pal[0],
                topLeft = Offset(cx + 15.dp.toPx(), cy - 110.dp.toPx() * scale - bounce),
                size = Size(20.dp.toPx(), 70.dp.toPx() * scale),
                cornerRadius = CornerRadius(10.dp.toPx(), 10.dp.toPx())
            )
            // Inner Ear color
            drawRoundRect(
                color = pal[2],
                topLeft = Offset(cx + 19.dp.toPx(), cy - 100.dp.toPx() * scale - bounce),
                size = Size(12.dp.toPx(), 55.dp.toPx() * scale),
                cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx())
            )
        }
        "fox" -> {
            // Pointed fluffy fox ears
            drawPointyEar(cx - 45.dp.toPx(), cy - 30.dp.toPx() * scale, pal[0], pal[2], true)
            // The fox reuses the cat ear shape but fills the inner triangle with the accent colour
            // instead of fixed pink.
            drawPointyEar(cx + 45.dp.toPx(), cy - 30.dp.toPx() * scale, pal[0], pal[2], false)
            // Light cheek patches
            drawOval(
                color = pal[2].copy(alpha = 0.8f),
                topLeft = Offset(cx - 50.dp.toPx(), cy - 12.dp.toPx()),
                size = Size(30.dp.toPx(), 25.dp.toPx())
            )
            // The cheek ovals are 30dp wide and mirror each other about the centre: the left one
            // covers -50dp to -20dp and the right one +20dp to +50dp.
            drawOval(
                color = pal[2].copy(alpha = 0.8f),
                topLeft = Offset(cx + 20.dp.toPx(), cy - 12.dp.toPx()),
                size = Size(30.dp.toPx(), 25.dp.toPx())
            )
        }
        "owl" -> {
            // Two dynamic tall feathered tufts
            val tuftL = Path().apply {
                // Each tuft is a triangle whose tip (58dp out, 72dp up) leans outward past its
                // base. Scaling the y values by breathing keeps the tufts on the owl's rising top
                // edge.
                moveTo(cx - 48.dp.toPx(), cy - 50.dp.toPx() * scale)
                lineTo(cx - 58.dp.toPx(), cy - 72.dp.toPx() * scale)
                lineTo(cx - 30.dp.toPx(), cy - 50.dp.toPx() * scale)
                close()
            }
            drawPath(tuftL, pal[1])
            val tuftR = Path().apply {
                moveTo(cx + 48.dp.toPx(), cy - 50.dp.toPx() * scale)
                lineTo(cx + 58.dp.toPx(), cy - 72.dp.toPx() * scale)
                lineTo(cx + 30.dp.toPx(), cy - 50.dp.toPx() * scale)
                close()
            }
            // The wings below move outward by abs(sin)*8dp, so they open twice per tail cycle and
            // never move inward past their resting x.
            drawPath(tuftR, pal[1])

            // Small padded wings flapping
            val flap = abs(sin(tailPhase)) * 8.dp.toPx()
            // Left wing
            drawOval(
                color = pal[1],
                topLeft = Offset(cx - 68.dp.toPx() - flap, cy - 10.dp.toPx() * scale),
                size = Size(20.dp.toPx(), 45.dp.toPx() * scale)
            )
            // Right wing
            drawOval(
                color = pal[1],
                topLeft = Offset(cx + 48.dp.toPx() + flap, cy - 10.dp.toPx() * scale),
                size = Size(20.dp.toPx(), 45.dp.toPx() * scale)
            )
        }
        "dragon" -> {
            // Cute tiny horn spikes
            drawLeftHorn(cx - 30.dp.toPx(), cy - 30.dp.toPx() * scale, pal[2])
            // drawLeftHorn curves toward negative x, so it sits left of center, and drawRightHorn
            // mirrors it on the right.
            drawRightHorn(cx + 30.dp.toPx(), cy - 30.dp.toPx() * scale, pal[2])

            // Left cartoon wings
            val wingFlap = sin(tailPhase * 1.5f) * 15f
            // The wing angle is sin(tailPhase*1.5)*15, so it flaps at 1.5 times the tail speed
            // within ±15 degrees. Each wing pivots about its own shoulder point 50dp from centre.
            withTransform({
                rotate(degrees = wingFlap, pivot = this@drawFeatures.run { Offset(cx - 50.dp.toPx(), cy - 10.dp.toPx()) })
            }) {
                // The second curve ends back at the start point, so the wing outline is closed
                // without close(). It is filled in the accent colour.
                val wingPath = Path().apply {
                    moveTo(cx - 45.dp.toPx(), cy - 15.dp.toPx())
                    quadraticTo(cx - 95.dp.toPx(), cy - 55.dp.toPx(), cx - 90.dp.toPx(), cy + 15.dp.toPx())
                    quadraticTo(cx - 65.dp.toPx(), cy + 5.dp.toPx(), cx - 45.dp.toPx(), cy - 15.dp.toPx())
                }
                drawPath(wingPath, pal[2])
            }
            // Right cartoon wings
            withTransform({
                // The negated angle mirrors the left wing's swing, so both wings flap outward and
                // inward together.
                rotate(degrees = -wingFlap, pivot = this@drawFeatures.run { Offset(cx + 50.dp.toPx(), cy - 10.dp.toPx()) })
            }) {
                val wingPath = Path().apply {
                    moveTo(cx + 45.dp.toPx(), cy - 15.dp.toPx())
                    quadraticTo(cx + 95.dp.toPx(), cy - 55.dp.toPx(), cx + 90.dp.toPx(), cy + 15.dp.toPx())
                    quadraticTo(cx + 65.dp.toPx(), cy + 5.dp.toPx(), cx + 45.dp.toPx(), cy - 15.dp.toPx())
                }
                drawPath(wingPath, pal[2])
            }
        }
    }
}

/**
 * Draws the same face for every species. Eye shape depends on the blink window and the mood. The
 * mouth shows a chewing circle while eating and a mood shape otherwise.
 */
private fun DrawScope.drawFace(
    cx: Float,
    cy: Float,
    breatheScale: Float,
    mood: String,
    isEating: Boolean,
    breathePhase: Float
) {
    // Eyes sit 15dp above centre, and that distance is stretched by breathing so they follow the
    // head. The sunglasses in drawAccessory use the same height.
    val eyeY = cy - 15.dp.toPx() * breatheScale

    // Blink briefly near the end of each breathing cycle
    val isBlinking = (breathePhase % (2 * PI.toFloat())) > 5.8f && (breathePhase % (2 * PI.toFloat())) < 6.1f

    // breathePhase already lies in 0..2π, so the modulo only folds an exact 2π back to 0. The
    // window from 5.8 to 6.1 rad is about 5% of the cycle: roughly 105 ms of every 2200 ms,
    // starting about 2030 ms in. A blink replaces the eyes for every mood, including sick.
    if (isBlinking) {
        // Draw closed eyes as flat lines
        drawLine(
            color = Color.Black,
            start = Offset(cx - 35.dp.toPx(), eyeY),
            end = Offset(cx - 15.dp.toPx(), eyeY),
            strokeWidth = 3.dp.toPx()
        )
        drawLine(
            color = Color.Black,
            start = Offset(cx + 15.dp.toPx(), eyeY),
            end = Offset(cx + 35.dp.toPx(), eyeY),
            strokeWidth = 3.dp.toPx()
        )
    } else {
        // Different eye types based on mood!
        when (mood) {
            "sick" -> {
                // Dizzy/cringey crossed X over eyes
                drawCrossEye(cx - 25.dp.toPx(), eyeY)
                drawCrossEye(cx + 25.dp.toPx(), eyeY)
            }
            "sad" -> {
                // Drooping sad crescent eyes
                val pathL = Path().apply {
                    moveTo(cx - 35.dp.toPx(), eyeY + 4.dp.toPx())
                    quadraticTo(cx - 25.dp.toPx(), eyeY - 4.dp.toPx(), cx - 15.dp.toPx(), eyeY + 4.dp.toPx())
                }
                val pathR = Path().apply {
                    moveTo(cx + 15.dp.toPx(), eyeY + 4.dp.toPx())
                    quadraticTo(cx + 25.dp.toPx(), eyeY - 4.dp.toPx(), cx + 35.dp.toPx(), eyeY + 4.dp.toPx())
                }
                // Open strokes, not fills, so only the curved lines show; each is 3.5dp wide.
                drawPath(pathL, Color.Black, style = Stroke(width = 3.5f.dp.toPx()))
                drawPath(pathR, Color.Black, style = Stroke(width = 3.5f.dp.toPx()))
            }
            else -> {
                // Round eyes with small white highlights
                drawCircle(Color.Black, 10.dp.toPx(), Offset(cx - 25.dp.toPx(), eyeY))
                drawCircle(Color.Black, 10.dp.toPx(), Offset(cx + 25.dp.toPx(), eyeY))
                // The highlights are shifted 3dp left and up from each pupil centre, so both eyes
                // catch light from the same side.
                drawCircle(Color.White, 3.dp.toPx(), Offset(cx - 28.dp.toPx(), eyeY - 3.dp.toPx()))
                drawCircle(Color.White, 3.dp.toPx(), Offset(cx + 22.dp.toPx(), eyeY - 3.dp.toPx()))
            }
        }
    }

    // Mouth rendering
    val mouthY = cy + 2.dp.toPx() * breatheScale
    // The mouth sits 2dp below centre, scaled by breathing. Eating wins over mood, so a sad or
    // sick pet still shows the chewing mouth.
    if (isEating) {
        // Chewing mouth motion
        val chewSize = (6.dp.toPx() + sin(breathePhase * 3f) * 3.dp.toPx()).coerceAtLeast(2.dp.toPx())
        // The radius is 6dp ± 3dp at three times the breathing speed, so there are three chews per
        // 2200 ms cycle.
        drawCircle(
            color = Color(0xFFE57373),
            radius = chewSize,
            center = Offset(cx, mouthY + 5.dp.toPx())
        )
    } else {
        // "neutral" falls through to the else branch. Any other string would also get the 'w'
        // mouth.
        when (mood) {
            "happy" -> {
                // Wide smile
                val smilePath = Path().apply {
                    moveTo(cx - 10.dp.toPx(), mouthY)
                    quadraticTo(cx, mouthY + 12.dp.toPx(), cx + 10.dp.toPx(), mouthY)
                }
                drawPath(smilePath, Color.Black, style = Stroke(width = 3.dp.toPx()))
                // Small pink oval below the smile
                drawOval(
                    color = Color(0xFFFF8A80),
                    topLeft = Offset(cx - 4.dp.toPx(), mouthY + 3.dp.toPx()),
                    size = Size(8.dp.toPx(), 6.dp.toPx())
                )
            }
            "sad", "sick" -> {
                // Frownish kawaii mouth
                val frownPath = Path().apply {
                    // The control point sits above the ends (mouthY-1 against mouthY+5), so the
                    // curve bows upward into a frown. The happy smile puts its control point below
                    // instead.
                    moveTo(cx - 8.dp.toPx(), mouthY + 5.dp.toPx())
                    quadraticTo(cx, mouthY - 1.dp.toPx(), cx + 8.dp.toPx(), mouthY + 5.dp.toPx())
                }
                drawPath(frownPath, Color.Black, style = Stroke(width = 2.5f.dp.toPx()))
            }
            else -> {
                // Tiny cute 'w' neutral mouth
                val wMouth = Path().apply {
                    // Two small dips that meet at cx form the 'w' shape.
                    moveTo(cx - 6.dp.toPx(), mouthY)
                    quadraticTo(cx - 3.dp.toPx(), mouthY + 4.dp.toPx(), cx, mouthY)
                    quadraticTo(cx + 3.dp.toPx(), mouthY + 4.dp.toPx(), cx + 6.dp.toPx(), mouthY)
                }
                drawPath(wMouth, Color.Black, style = Stroke(width = 2.dp.toPx()))
            }
        }
    }
}

/**
 * (cx, cy) is the ear's base. The outer triangle's tip is 15dp out and 25dp up on the side given
 * by isLeft. The smaller inner triangle is drawn second so it sits on top, with its points pulled
 * 2 to 9dp toward the middle of the outer one.
 */
private fun DrawScope.drawPointyEar(
    cx: Float,
    cy: Float,
    bodyColor: Color,
    innerColor: Color,
    isLeft: Boolean
) {
    // Outer kawaii triangle ear
    val outerPath = Path().apply {
        if (isLeft) {
            moveTo(cx, cy + 10.dp.toPx())
            lineTo(cx - 15.dp.toPx(), cy - 25.dp.toPx())
            lineTo(cx + 15.dp.toPx(), cy - 2.dp.toPx())
        } else {
            moveTo(cx, cy + 10.dp.toPx())
            lineTo(cx + 15.dp.toPx(), cy - 25.dp.toPx())
            lineTo(cx - 15.dp.toPx(), cy - 2.dp.toPx())
        }
        close()
    }
    drawPath(outerPath, bodyColor)

    // Inner triangle cuteness
    val innerPath = Path().apply {
        // The inner triangle mirrors by the same isLeft rule as the outer one. Its tip is 11dp out
        // and 16dp up, inside the outer tip.
        if (isLeft) {
            moveTo(cx - 2.dp.toPx(), cy + 6.dp.toPx())
            lineTo(cx - 11.dp.toPx(), cy - 16.dp.toPx())
            lineTo(cx + 8.dp.toPx(), cy - 2.dp.toPx())
        } else {
            moveTo(cx + 2.dp.toPx(), cy + 6.dp.toPx())
            lineTo(cx + 11.dp.toPx(), cy - 16.dp.toPx())
            lineTo(cx - 8.dp.toPx(), cy - 2.dp.toPx())
        }
        close()
    }
    drawPath(innerPath, innerColor)
}

/**
 * A curved horn that starts just below the anchor and sweeps up and left to a point 22dp left and
 * 18dp up. The second curve returns to a point 4dp below the start, which gives the horn a thick
 * base.
 */
private fun DrawScope.drawLeftHorn(cx: Float, cy: Float, color: Color) {
    val path = Path().apply {
        moveTo(cx, cy + 8.dp.toPx())
        quadraticTo(cx - 12.dp.toPx(), cy - 22.dp.toPx(), cx - 22.dp.toPx(), cy - 18.dp.toPx())
        quadraticTo(cx - 8.dp.toPx(), cy - 8.dp.toPx(), cx, cy + 12.dp.toPx())
        close()
    }
    drawPath(path, color)
}

private fun DrawScope.drawRightHorn(cx: Float, cy: Float, color: Color) {
    val path = Path().apply {
        moveTo(cx, cy + 8.dp.toPx())
        quadraticTo(cx + 12.dp.toPx(), cy - 22.dp.toPx(), cx + 22.dp.toPx(), cy - 18.dp.toPx())
        quadraticTo(cx + 8.dp.toPx(), cy - 8.dp.toPx(), cx, cy + 12.dp.toPx())
        close()
    }
    drawPath(path, color)
}

/**
 * Draws two whisker lines from (x, y), both 16dp long and 1.5dp wide. The first tilts 2dp upward;
 * the second is flat, 5dp lower. isLeft only flips whether the lines run toward negative or
 * positive x.
 */
private fun DrawScope.drawWhisker(
    x: Float,
    y: Float,
    isLeft: Boolean,
    alpha: Float
) {
    val color = Color.Black.copy(alpha = alpha)
    val w = 16.dp.toPx()
    if (isLeft) {
        drawLine(color, Offset(x, y), Offset(x - w, y - 2.dp.toPx()), strokeWidth = 1.5f.dp.toPx())
        drawLine(color, Offset(x, y + 5.dp.toPx()), Offset(x - w, y + 5.dp.toPx()), strokeWidth = 1.5f.dp.toPx())
    } else {
        drawLine(color, Offset(x, y), Offset(x + w, y - 2.dp.toPx()), strokeWidth = 1.5f.dp.toPx())
        drawLine(color, Offset(x, y + 5.dp.toPx()), Offset(x + w, y + 5.dp.toPx()), strokeWidth = 1.5f.dp.toPx())
    }
}

/**
 * Two crossing diagonals fill a 14dp square centred on the eye point.
 */
private fun DrawScope.drawCrossEye(x: Float, y: Float) {
    val d = 7.dp.toPx()
    drawLine(Color.Black, Offset(x - d, y - d), Offset(x + d, y + d), strokeWidth = 3.dp.toPx())
    drawLine(Color.Black, Offset(x + d, y - d), Offset(x - d, y + d), strokeWidth = 3.dp.toPx())
}

/**
 * An unknown id matches no branch and draws nothing. Heights are given relative to cy and scaled
 * by breathing so each item stays on its part of the body as it breathes.
 */
private fun DrawScope.drawAccessory(
    accessoryId: String,
    cx: Float,
    cy: Float,
    scale: Float
) {
    // The base line for both hats is 58dp above centre, times the breathing scale, just under the
    // top of the 130dp-tall body.
    val hatY = cy - 58.dp.toPx() * scale
    when (accessoryId) {
        "party_hat" -> {
            // 1. Colorful party cone
            val conePath = Path().apply {
                // The cone has a 40dp base on hatY and its point 45dp above. The ball is centred
                // 3dp above the point so it overlaps the tip.
                moveTo(cx - 20.dp.toPx(), hatY)
                lineTo(cx + 20.dp.toPx(), hatY)
                lineTo(cx, hatY - 45.dp.toPx())
                close()
            }
            drawPath(conePath, Color(0xFFEC4899))
            // High-contrast yellow tassel ball at tip
            drawCircle(Color(0xFFFBBF24), 6.dp.toPx(), Offset(cx, hatY - 48.dp.toPx()))
            // Decorative stripes on cone
            drawLine(Color.White, Offset(cx - 10.dp.toPx(), hatY - 10.dp.toPx()), Offset(cx + 8.dp.toPx(), hatY - 18.dp.toPx()), strokeWidth = 2.dp.toPx())
            drawLine(Color.White, Offset(cx - 6.dp.toPx(), hatY - 24.dp.toPx()), Offset(cx + 5.dp.toPx(), hatY - 30.dp.toPx()), strokeWidth = 2.dp.toPx())
        }
        "royal_crown" -> {
            // 1. Gold Crown with gems
            val crownPath = Path().apply {
                // Seven points trace a three-peaked crown: the outer peaks are 22dp up and the
                // middle peak 32dp up, with the rim 5dp below hatY. The gems below are centred on
                // those peak points.
                moveTo(cx - 30.dp.toPx(), hatY + 5.dp.toPx())
                lineTo(cx - 35.dp.toPx(), hatY - 22.dp.toPx())
                lineTo(cx - 12.dp.toPx(), hatY - 8.dp.toPx())
                lineTo(cx, hatY - 32.dp.toPx())
                lineTo(cx + 12.dp.toPx(), hatY - 8.dp.toPx())
                lineTo(cx + 35.dp.toPx(), hatY - 22.dp.toPx())
                lineTo(cx + 30.dp.toPx(), hatY + 5.dp.toPx())
                close()
            }
            drawPath(crownPath, Color(0xFFF59E0B))
            // 3 small high-contrast gems
            drawCircle(Color.Red, 3.dp.toPx(), Offset(cx - 35.dp.toPx(), hatY - 22.dp.toPx()))
            // The centre gem is a little larger (3.5dp against 3dp) to mark the tallest peak.
            drawCircle(Color.Blue, 3.5f.dp.toPx(), Offset(cx, hatY - 32.dp.toPx()))
            drawCircle(Color.Red, 3.dp.toPx(), Offset(cx + 35.dp.toPx(), hatY - 22.dp.toPx()))
            // Gold edging outline rim
            drawLine(Color(0xFFB45309), Offset(cx - 28.dp.toPx(), hatY + 2.dp.toPx()), Offset(cx + 28.dp.toPx(), hatY + 2.dp.toPx()), strokeWidth = 2.dp.toPx())
        }
        "bow_tie" -> {
            // 1. Red bowtie around the neck
            val tieY = cy + 28.dp.toPx() * scale
            // Two triangles meet at the knot point 28dp below centre, scaled by breathing, and
            // open 20dp to each side. The darker knot circle is drawn last to cover where they
            // meet.
            val bLeft = Path().apply {
                moveTo(cx, tieY)
                lineTo(cx - 20.dp.toPx(), tieY - 10.dp.toPx())
                lineTo(cx - 20.dp.toPx(), tieY + 10.dp.toPx())
                close()
            }
            val bRight = Path().apply {
                moveTo(cx, tieY)
                lineTo(cx + 20.dp.toPx(), tieY - 10.dp.toPx())
                lineTo(cx + 20.dp.toPx(), tieY + 10.dp.toPx())
                close()
            }
            drawPath(bLeft, Color(0xFFEF4444))
            drawPath(bRight, Color(0xFFEF4444))
            drawCircle(Color(0xFFB91C1C), 5.dp.toPx(), Offset(cx, tieY))
        }
        "sunglasses" -> {
            // 1. Cool shades over the eyes!
            val sy = cy - 15.dp.toPx() * scale
            // Left eye block
            drawRoundRect(
                color = Color.Black,
                topLeft = Offset(cx - 38.dp.toPx(), sy - 8.dp.toPx()),
                size = Size(24.dp.toPx(), 18.dp.toPx()),
                cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx())
            )
            // Right eye block
            drawRoundRect(
                color = Color.Black,
                topLeft = Offset(cx + 14.dp.toPx(), sy - 8.dp.toPx()),
                size = Size(24.dp.toPx(), 18.dp.toPx()),
                cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx())
            )
            // Nose bridge
            drawLine(Color.Black, Offset(cx - 14.dp.toPx(), sy), Offset(cx + 14.dp.toPx(), sy), strokeWidth = 3.dp.toPx())
            // Cool white glint
            drawLine(Color.White.copy(alpha = 0.6f), Offset(cx - 34.dp.toPx(), sy - 4.dp.toPx()), Offset(cx - 26.dp.toPx(), sy + 4.dp.toPx()), strokeWidth = 1.5f.dp.toPx())
            // The lenses cover x from -38dp to -14dp and 14dp to 38dp, which hides the 10dp-radius
            // eyes centred at ±25dp. Each glint is a short diagonal inside a lens.
            drawLine(Color.White.copy(alpha = 0.6f), Offset(cx + 18.dp.toPx(), sy - 4.dp.toPx()), Offset(cx + 26.dp.toPx(), sy + 4.dp.toPx()), strokeWidth = 1.5f.dp.toPx())
        }
    }
}

/**
 * Three hearts rise on the same 1200 ms loop, offset by 0.3 and 0.6 of a cycle, so they rise one
 * after another. Each climbs 70dp from its own start height and then jumps back. Example at
 * heartPhase 0.5: heart two is at phase 0.8, 56dp above its start; heart three is at phase 0.1,
 * 7dp up.
 */
private fun DrawScope.drawEatingHearts(cx: Float, cy: Float, heartPhase: Float) {
    // Render 3 rising cute small hearts fading into the sky
    val particles = listOf(
        Offset(-35.dp.toPx(), -60.dp.toPx() - heartPhase * 70.dp.toPx()),
        Offset(30.dp.toPx(), -75.dp.toPx() - ((heartPhase + 0.3f) % 1f) * 70.dp.toPx()),
        Offset(-5.dp.toPx(), -95.dp.toPx() - ((heartPhase + 0.6f) % 1f) * 70.dp.toPx())
    )

    // Opacity falls from 1 to 0 as each heart's own phase goes from 0 to 1, so each heart is
    // invisible just before it jumps back down.
    val alphas = listOf(
        1f - heartPhase,
        1f - ((heartPhase + 0.3f) % 1f),
        1f - ((heartPhase + 0.6f) % 1f)
    )

    particles.forEachIndexed { index, point ->
        val alpha = alphas[index]
        // Size is tied to alpha. At phase 0.8 a heart is 2.4dp, and its colour alpha is 0.2 × 0.85
        // = 0.17.
        val size = 12.dp.toPx() * alpha // shrink as they float up
        // Hearts at alpha 0.05 or less are skipped, which covers roughly the last 5% of each
        // heart's cycle.
        if (alpha > 0.05f) {
            drawHeart(
                center = Offset(cx + point.x, cy + point.y),
                size = size,
                color = Color.Red.copy(alpha = alpha * 0.85f)
            )
        }
    }
}

/**
 * The size sets both half-width and height. The shape goes from the top notch at cy + size/4 to
 * the bottom tip at cy + size, so the heart hangs mostly below the given centre.
 */
private fun DrawScope.drawHeart(center: Offset, size: Float, color: Color) {
    val path = Path().apply {
        val cx = center.x
        val cy = center.y
        // The left lobe runs from the notch down to the tip, and the right lobe mirrors it back up
        // to the notch.
        moveTo(cx, cy + size / 4f)
        cubicTo(
            cx - size / 2f, cy - size / 2f,
            cx - size, cy + size / 6f,
            cx, cy + size
        )
        cubicTo(
            cx + size, cy + size / 6f,
            cx + size / 2f, cy - size / 2f,
            cx, cy + size / 4f
        )
        close()
    }
    drawPath(path, color)
}

/**
 * Adds four gold stars at fixed spots around the body. Each star bobs up and down by 6 to 8dp, and
 * the different phase offsets of 0, 1, 2 and 4 radians keep them out of step.
 */
private fun DrawScope.drawAdultSparkles(cx: Float, cy: Float, bouncePhase: Float) {
    // Floating sparkles around adult pets
    // Two whole turns per bounce cycle, so the stars don't jump when the phase restarts
    val swing = bouncePhase * 2f
    // Offsets are relative to the hopping centre, so the stars move with the pet's hops and are
    // also scaled by the overall evolution scale.
    val points = listOf(
        Offset(-75.dp.toPx(), -30.dp.toPx() + sin(swing) * 8.dp.toPx()),
        Offset(72.dp.toPx(), -45.dp.toPx() + sin(swing + 2f) * 8.dp.toPx()),
        Offset(-60.dp.toPx(), 40.dp.toPx() + sin(swing + 4f) * 6.dp.toPx()),
        Offset(65.dp.toPx(), 35.dp.toPx() + sin(swing + 1f) * 6.dp.toPx())
    )

    points.forEach { p ->
        drawStar(
            center = Offset(cx + p.x, cy + p.y),
            size = 5.dp.toPx(),
            color = Color(0xFFFBBF24)
        )
    }
}

/**
 * Four curves connect the top, right, bottom and left points, each with its control point at the
 * centre. This pinches the sides inward into a four-pointed star with concave edges.
 */
private fun DrawScope.drawStar(center: Offset, size: Float, color: Color) {
    val path = Path().apply {
        val cx = center.x
        val cy = center.y
        moveTo(cx, cy - size)
        // Each curve's control point is the centre, which pulls every edge inward and gives the
        // points their sharpness.
        quadraticTo(cx, cy, cx + size, cy)
        quadraticTo(cx, cy, cx, cy + size)
        quadraticTo(cx, cy, cx - size, cy)
        quadraticTo(cx, cy, cx, cy - size)
        close()
    }
    drawPath(path, color)
}
