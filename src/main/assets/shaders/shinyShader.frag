#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform float u_time;
uniform vec2 u_resolution;

// A bright diagonal band sweeps across the screen every 2 seconds.
void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    vec2 uv = gl_FragCoord.xy / u_resolution;
    float band = fract(u_time * 0.5) * 3.0 - 1.0;
    float shine = 1.0 - smoothstep(0.0, 0.15, abs(uv.x + uv.y - band * 2.0));
    gl_FragColor = vec4(color.rgb + vec3(0.5) * shine * color.a, color.a);
}
