#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform float u_time;
uniform float u_delay;

// Tints the image red; the tint grows with u_time at the speed u_delay and pulses while it lasts.
void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    float amount = clamp(u_time * u_delay, 0.0, 1.0) * (0.75 + 0.25 * sin(u_time * 12.0));
    gl_FragColor = vec4(mix(color.rgb, vec3(0.9, 0.1, 0.1), amount * 0.6), color.a);
}
