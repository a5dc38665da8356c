package com.jalrorel.sdk.android;

import javax.microedition.khronos.opengles.GL11;

/**
 * A utility class to snapshot parts of the GL state machine.
 */
public class GlStateSnapshot {

    // Capabilities
    private static final int[] capabilities = {
            GL11.GL_BLEND,
            GL11.GL_TEXTURE_2D,
            GL11.GL_DEPTH_TEST,
            GL11.GL_DITHER,
            GL11.GL_LIGHTING,
            GL11.GL_CULL_FACE,
            GL11.GL_SCISSOR_TEST
    };

    // Cached capability state
    private static final boolean[] capabilityStates = new boolean[capabilities.length];

    // Client arrays
    private static final int[] clientArrays = {
            GL11.GL_COLOR_ARRAY,
            GL11.GL_NORMAL_ARRAY,
            GL11.GL_TEXTURE_COORD_ARRAY,
            GL11.GL_VERTEX_ARRAY
    };

    // Cached client array state
    private static final boolean[] clientArrayStates = new boolean[clientArrays.length];

    /**
     * Holds x, y, width and height as reported by GL_VIEWPORT.
     */
    private int[] viewport = new int[4];

    private int matrixMode = 0;

    private int blendSrc = 0;

    private int blendDst = 0;

    private int perspectiveHint = 0;

    private int shadeModel = 0;

    private int textureBinding = 0;

    private int frontFace = 0;

    private int texEnvMode = 0;

    private int[] scissorBox = new int[4];

    /**
     * A single reusable buffer for every query; each value is copied out right after its call,
     * before the next query overwrites it.
     */
    private int[] scratch = new int[4];

    /**
     * Saves the current GL state.
     */
    public final void saveState(GL11 gl) {

        // Save the current viewport
        gl.glGetIntegerv(GL11.GL_VIEWPORT, scratch, 0);
        // Only the first four entries are kept, matching the four viewport values.
        System.arraycopy(scratch, 0, viewport, 0, viewport.length);

        // Save the current matrix mode
        gl.glGetIntegerv(GL11.GL_MATRIX_MODE, scratch, 0);
        // Single-value queries fill only scratch[0], so only that entry is read.
        matrixMode = scratch[0];

        // Save current blending state
        gl.glGetIntegerv(GL11.GL_BLEND_SRC, scratch, 0);
        blendSrc = scratch[0];

        gl.glGetIntegerv(GL11.GL_BLEND_DST, scratch, 0);
        blendDst = scratch[0];

        // Save hint state
        gl.glGetIntegerv(GL11.GL_PERSPECTIVE_CORRECTION_HINT, scratch, 0);
        perspectiveHint = scratch[0];

        // Save shade model
        gl.glGetIntegerv(GL11.GL_SHADE_MODEL, scratch, 0);
        shadeModel = scratch[0];

        // Save current texture binding.
        gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, scratch, 0);
        textureBinding = scratch[0];

        // Save current front face.
        gl.glGetIntegerv(GL11.GL_FRONT_FACE, scratch, 0);
        frontFace = scratch[0];

        // Save current tex env mode.
        gl.glGetTexEnviv(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, scratch, 0);
        // The texture environment mode is read with glGetTexEnviv because it is not available
        // through glGetIntegerv.
        texEnvMode = scratch[0];

        // Save current scissor box.
        gl.glGetIntegerv(GL11.GL_SCISSOR_BOX, scratch, 0);
        // The scissor box is saved even when scissor testing is off, since the box keeps its value
        // either way.
        System.arraycopy(scratch, 0, scissorBox, 0, scissorBox.length);

        // Save the capabilities
        for (int k = 0; k < capabilities.length; k++) {
            // These flags are static, so all snapshots share them, and a later save replaces the
            // capability states of earlier ones.
            capabilityStates[k] = gl.glIsEnabled(capabilities[k]);
        }

        // Save the client arrays
        for (int k = 0; k < clientArrays.length; k++) {
            // Client array states are also static and shared across instances, with each entry
            // matching clientArrays by index.
            clientArrayStates[k] = gl.glIsEnabled(clientArrays[k]);
        }

    }
}
